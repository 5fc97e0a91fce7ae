/*
 * Runs DatabaseConfigUtil's main in a separate JVM whose working directory is a temporary folder
 * containing res/raw. It expects exit code 0 and a written ormlite_config.txt equal to the shipped
 * one, apart from its generated-on line.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class DatabaseConfigTest {

    /**
     * Only the first "# generated on" line is dropped, so the two files may differ in when they
     * were written and in nothing else.
     */
    static String withoutDate(Path config) throws Exception {
        return new String(Files.readAllBytes(config), "UTF-8").replaceFirst("# generated on [^\n]*\n", "");
    }

    @Test
    public void mainWritesTheShippedConfigIntoTheResRawFolderItFinds() throws Exception {
        Path folder = Files.createTempDirectory("config");
        Files.createDirectories(folder.resolve("res/raw"));
        // A child process lets main run in the temporary folder, using the same java binary and
        // classpath as the test.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DatabaseConfigUtil.class.getName())
                .directory(folder.toFile()).inheritIO().start();
        assertEquals(0, process.waitFor());
        assertEquals(withoutDate(Path.of("src/main/res/raw/ormlite_config.txt")), withoutDate(folder.resolve("res/raw/ormlite_config.txt")));
    }
}
