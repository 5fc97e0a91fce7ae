// Stand-in for the leaderboard server (not to be had here). It serves POST /update_user.json over
// HTTPS, keeps the users it has seen in memory by device identifier ("did"), and answers
// {"user": {"name", "facebook_id", "rank2015"}} with the posted name and Facebook id and the
// user's rank among the users it holds by visits in 2015 ("vp15", 1 = most). JDK classes only.
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LeaderboardServer {

    private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
    private final HttpsServer server;

    /** Serves on loopback at the port, with the key pair in the PKCS12 key store. */
    public LeaderboardServer(int port, String keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/update_user.json", this::updateUser);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last form that the device with this identifier posted, or null. */
    public synchronized Map<String, String> user(String deviceIdentifier) {
        return users.get(deviceIdentifier);
    }

    private void updateUser(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"error\": \"POST only\"}";
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (form.get("did") == null) {
                status = 400;
                answer = "{\"error\": \"did missing\"}";
            } else {
                answer = store(form);
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String store(Map<String, String> form) {
        users.put(form.get("did"), form);
        int visits = count(form.get("vp15"));
        int rank = 1;
        for (Map<String, String> other : users.values()) {
            if (count(other.get("vp15")) > visits) {
                rank++;
            }
        }
        return "{\"user\": {\"name\": " + quote(form.get("n")) + ", \"facebook_id\": " + quote(form.get("fid"))
                + ", \"rank2015\": " + rank + "}}";
    }

    private static int count(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Arguments: port (443), key store (target/leaderboard.p12), its password (changeit). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new LeaderboardServer(port, args.length > 1 ? args[1] : "target/leaderboard.p12", args.length > 2 ? args[2] : "changeit");
        System.out.println("Leaderboard stand-in serving https://leaderboard.example:" + port + "/update_user.json");
    }
}
