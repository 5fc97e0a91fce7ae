package com.milezo.thebigshared;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of the
 * database. This class also provides the DAOs used by the other
 * classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "places.db";
    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 3;

    // the DAO objects for each type
    private Dao<Image, Integer> imageDao = null;
    private RuntimeExceptionDao<LeaderboardUser, Integer> leaderboardUserRuntimeDao = null;
    private Dao<LeaderboardUser, Integer> leaderboardUserDao = null;
    private RuntimeExceptionDao<Image, Integer> imageRuntimeDao = null;
    private Dao<Location, Integer> locationDao = null;
    private RuntimeExceptionDao<Location, Integer> locationRuntimeDao = null;
    private Dao<LocationHour, Integer> locationHourDao = null;
    private RuntimeExceptionDao<LocationHour, Integer> locationHourRuntimeDao = null;
    private Dao<Place, Integer> placeDao = null;
    private RuntimeExceptionDao<Place, Integer> placeRuntimeDao = null;
    private Dao<PlaceCategory, Integer> placeCategoryDao = null;
    private RuntimeExceptionDao<PlaceCategory, Integer> placeCategoryRuntimeDao = null;
    private Dao<PlacePlaceCategory, Integer> placePlaceCategoryDao = null;
    private RuntimeExceptionDao<PlacePlaceCategory, Integer> placePlaceCategoryRuntimeDao = null;

    public DatabaseHelper(Context context) {
        // Loads table definitions from the generated raw config instead of reading annotations at
        // runtime, so the config must be regenerated whenever an entity changes.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * This is called when the database is first created. It creates the
     * tables that will store the data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Image.class);
            TableUtils.createTable(connectionSource, LeaderboardUser.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, LocationHour.class);
            TableUtils.createTable(connectionSource, Place.class);
            TableUtils.createTable(connectionSource, PlaceCategory.class);
            TableUtils.createTable(connectionSource, PlacePlaceCategory.class);
        } catch (SQLException e) {
            // Creation errors are only printed, so a failed table creation shows up later, when
            // that table's DAO is used.
            e.printStackTrace();
        }
    }

    /**
     * This is called when the database has a higher version number. It
     * adjusts the schema to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            // Branches on the version the device has: version 1 lacks the year column and the
            // LeaderboardUser table (created here with the rank2015 column), version 2 only the
            // rank2015 column.
            if (oldVersion == 1) {
                // The column is added by raw SQL, which keeps existing place rows instead of
                // dropping and recreating the table.
                getPlaceRuntimeExceptionDao().executeRaw("ALTER TABLE `place` ADD COLUMN year INTEGER;");
                TableUtils.createTable(connectionSource, LeaderboardUser.class);
            } else if (oldVersion == 2) {
                // The table name here must match the name ORMLite uses for LeaderboardUser, or the
                // ALTER fails and the error is only printed.
                getLeaderboardUserRuntimeExceptionDao().executeRaw("ALTER TABLE `leaderboarduser` ADD COLUMN rank2015 INTEGER;");
            } else {
                // Any other old version drops every table and recreates it through onCreate, so
                // all stored rows are lost.
                TableUtils.dropTable(connectionSource, Place.class, true);
                TableUtils.dropTable(connectionSource, Image.class, true);
                TableUtils.dropTable(connectionSource, LeaderboardUser.class, true);
                TableUtils.dropTable(connectionSource, Location.class, true);
                TableUtils.dropTable(connectionSource, LocationHour.class, true);
                // Place is dropped twice; with ignoreErrors set to true, the second drop of a
                // table that no longer exists does not throw.
                TableUtils.dropTable(connectionSource, Place.class, true);
                TableUtils.dropTable(connectionSource, PlaceCategory.class, true);
                TableUtils.dropTable(connectionSource, PlacePlaceCategory.class, true);
                onCreate(db, connectionSource);
            }
        } catch (SQLException e) {
            // A failed upgrade is thrown on, so its transaction is rolled back and the database
            // keeps its old version, to be upgraded again when next opened.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the Image class. It will
     * create it or just give the cached value.
     */
    public Dao<Image, Integer> getImageDao() throws SQLException {
        // Each DAO is created lazily and cached in a field; there is no synchronization, so two
        // threads calling this at once may both create one.
        if (imageDao == null) {
            imageDao = getDao(Image.class);
        }
        return imageDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
     * for the Image class. It will create it or just give the cached
     * value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<Image, Integer> getImageRuntimeExceptionDao() {
        if (imageRuntimeDao == null) {
            imageRuntimeDao = getRuntimeExceptionDao(Image.class);
        }
        return imageRuntimeDao;
    }

    /**
     * Returns the LeaderboardUser Access Object (DAO). It will
     * create it or just give the cached value.
     */
    public Dao<LeaderboardUser, Integer> getLeaderboardUserDao() throws SQLException {
        if (leaderboardUserDao == null) {
            leaderboardUserDao = getDao(LeaderboardUser.class);
        }
        return leaderboardUserDao;
    }

    /**
     * Returns the LeaderboardUser RuntimeExceptionDao (Database Access Object) version of a Dao.
     * It will create it or just give the cached
     * value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<LeaderboardUser, Integer> getLeaderboardUserRuntimeExceptionDao() {
        if (leaderboardUserRuntimeDao == null) {
            leaderboardUserRuntimeDao = getRuntimeExceptionDao(LeaderboardUser.class);
        }
        return leaderboardUserRuntimeDao;
    }

    /**
     * Returns the Location Access Object (DAO). It will
     * create it or just give the cached value.
     */
    public Dao<Location, Integer> getLocationDao() throws SQLException {
        if (locationDao == null) {
            locationDao = getDao(Location.class);
        }
        return locationDao;
    }

    /**
     * Returns the Location RuntimeExceptionDao (Database Access Object) version of a Dao.
     * It will create it or just give the cached
     * value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<Location, Integer> getLocationRuntimeExceptionDao() {
        if (locationRuntimeDao == null) {
            locationRuntimeDao = getRuntimeExceptionDao(Location.class);
        }
        return locationRuntimeDao;
    }

    /**
     * Returns the LocationHour Access Object (DAO). It will
     * create it or just give the cached value.
     */
    public Dao<LocationHour, Integer> getLocationHourDao() throws SQLException {
        if (locationHourDao == null) {
            locationHourDao = getDao(LocationHour.class);
        }
        return locationHourDao;
    }

    /**
     * Returns the LocationHour RuntimeExceptionDao (Database Access Object) version of a Dao.
     * It will create it or just give the cached
     * value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<LocationHour, Integer> getLocationHourRuntimeExceptionDao() {
        if (locationHourRuntimeDao == null) {
            locationHourRuntimeDao = getRuntimeExceptionDao(LocationHour.class);
        }
        return locationHourRuntimeDao;
    }

    /**
     * Returns the Place Access Object (DAO). It will
     * create it or just give the cached value.
     */
    public Dao<Place, Integer> getPlaceDao() throws SQLException {
        if (placeDao == null) {
            placeDao = getDao(Place.class);
        }
        return placeDao;
    }

    /**
     * Returns the Place RuntimeExceptionDao (Database Access Object) version of a Dao.
     * It will create it or just give the cached
     * value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<Place, Integer> getPlaceRuntimeExceptionDao() {
        if (placeRuntimeDao == null) {
            placeRuntimeDao = getRuntimeExceptionDao(Place.class);
        }
        return placeRuntimeDao;
    }

    /**
     * Returns the PlaceCategory Access Object (DAO). It will
     * create it or just give the cached value.
     */
    public Dao<PlaceCategory, Integer> getPlaceCategoryDao() throws SQLException {
        if (placeCategoryDao == null) {
            placeCategoryDao = getDao(PlaceCategory.class);
        }
        return placeCategoryDao;
    }

    /**
     * Returns the PlaceCategory RuntimeExceptionDao (Database Access Object) version of a Dao.
     * It will create it or just give the cached
     * value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<PlaceCategory, Integer> getPlaceCategoryRuntimeExceptionDao() {
        if (placeCategoryRuntimeDao == null) {
            placeCategoryRuntimeDao = getRuntimeExceptionDao(PlaceCategory.class);
        }
        return placeCategoryRuntimeDao;
    }

    /**
     * Returns the PlacePlaceCategory Access Object (DAO). It will
     * create it or just give the cached value.
     */
    public Dao<PlacePlaceCategory, Integer> getPlacePlaceCategoryDao() throws SQLException {
        if (placePlaceCategoryDao == null) {
            placePlaceCategoryDao = getDao(PlacePlaceCategory.class);
        }
        return placePlaceCategoryDao;
    }

    /**
     * Returns the PlacePlaceCategory RuntimeExceptionDao (Database Access Object) version of a Dao.
     * It will create it or just give the cached
     * value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<PlacePlaceCategory, Integer> getPlacePlaceCategoryRuntimeExceptionDao() {
        if (placePlaceCategoryRuntimeDao == null) {
            placePlaceCategoryRuntimeDao = getRuntimeExceptionDao(PlacePlaceCategory.class);
        }
        return placePlaceCategoryRuntimeDao;
    }
}
