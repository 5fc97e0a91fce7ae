/*
 * Run as a standalone program, writes an ORMLite config file named ormlite_config.txt that
 * describes the seven listed entity classes, so their table mappings can be loaded from it at
 * runtime.
 */
package com.milezo.thebigshared;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Every persisted entity must be in this array, or the generated config will have no mapping
     * for it.
     */
    private static final Class<?>[] databaseClasses = new Class<?>[] {

        Image.class,
        LeaderboardUser.class,
        Location.class,
        LocationHour.class,
        Place.class,
        PlaceCategory.class,
        PlacePlaceCategory.class

    };

    public static void main(String[] args) throws SQLException, IOException {

        writeConfigFile("ormlite_config.txt", databaseClasses);

    }

}
