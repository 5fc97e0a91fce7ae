/*
 * Builds databases shaped like schema versions 1 and 2 by creating the current schema and cutting
 * parts away. A new DatabaseHelper then upgrades them, and each test checks that the old rows
 * survive and the added columns and tables can be written. A third test checks Location.isOpen at
 * the edges of a LocationHour on today's weekday.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** Makes the current schema look like the given earlier version, with one place and one user. */
    static void makeOldDatabase(Context context, int version) {
        new DatabaseHelper(context).close();
        // Creates the database with the current schema, which the lines below cut back to the
        // older shape.
        new DatabaseHelper(context).getWritableDatabase();
        SQLiteDatabase db = context.openOrCreateDatabase("places.db", 0, null);
        db.execSQL("INSERT INTO place (title, serverId) VALUES ('Old Place', 7)");
        // Version 1 lacks the place year column and the leaderboarduser table; version 2 has the
        // table, lacks rank2015 and holds one user.
        if (version == 1) {
            db.execSQL("ALTER TABLE place DROP COLUMN year");
            db.execSQL("DROP TABLE leaderboarduser");
        } else {
            db.execSQL("ALTER TABLE leaderboarduser DROP COLUMN rank2015");
            db.execSQL("INSERT INTO leaderboarduser (name, facebookId) VALUES ('Ann', '42')");
        }
        // The stored version is set so that the next DatabaseHelper finds an older database and
        // runs its upgrade.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradingAVersion1DatabaseKeepsItsPlacesAndAddsTheYearAndTheLeaderboard() {
        Context context = RuntimeEnvironment.getApplication();
        makeOldDatabase(context, 1);
        DatabaseHelper helper = new DatabaseHelper(context);
        RuntimeExceptionDao<Place, Integer> places = helper.getPlaceRuntimeExceptionDao();
        // The row inserted by makeOldDatabase, found by its serverId of 7.
        Place place = places.queryForEq("serverId", 7).get(0);
        assertEquals("Old Place", place.title);
        // Writing and then querying year only works if the upgrade added the column.
        place.year = 2014;
        places.update(place);
        assertEquals(1, places.queryForEq("year", 2014).size());
        // Storing a rank proves that the upgrade created the table together with rank2015.
        LeaderboardUser user = new LeaderboardUser();
        user.rank2015 = 3;
        helper.getLeaderboardUserRuntimeExceptionDao().create(user);
        assertEquals(3, helper.getLeaderboardUserRuntimeExceptionDao().queryForAll().get(0).rank2015);
        helper.close();
    }

    @Test
    public void upgradingAVersion2DatabaseKeepsTheUserAndAddsItsRank() {
        Context context = RuntimeEnvironment.getApplication();
        makeOldDatabase(context, 2);
        DatabaseHelper helper = new DatabaseHelper(context);
        RuntimeExceptionDao<LeaderboardUser, Integer> users = helper.getLeaderboardUserRuntimeExceptionDao();
        // The user that version 2 held before its upgrade.
        LeaderboardUser user = users.queryForAll().get(0);
        assertEquals("Ann", user.name);
        user.rank2015 = 5;
        users.update(user);
        assertEquals(5, users.queryForAll().get(0).rank2015);
        // The place row must also survive the version 2 upgrade.
        assertEquals("Old Place", helper.getPlaceRuntimeExceptionDao().queryForEq("serverId", 7).get(0).title);
        helper.close();
    }

    @Test
    public void aLocationIsOpenFromItsOpeningMinuteUntilBeforeItsClosingMinuteToday() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        RuntimeExceptionDao<Location, Integer> locations = helper.getLocationRuntimeExceptionDao();
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int today = now.get(Calendar.DAY_OF_WEEK);
        // Worked example at 10:30, minute 630: 570..631 is open; 570..630 is closed, since the
        // closing minute itself is closed; 631..690 has not opened yet. Math.max keeps the start
        // at 0 just after midnight.
        assertTrue(isOpen(helper, locations, today, Math.max(0, minute - 60), minute + 1));
        assertFalse(isOpen(helper, locations, today, Math.max(0, minute - 60), minute));
        assertFalse(isOpen(helper, locations, today, minute + 1, minute + 60));
        // today % 7 + 1 is tomorrow, with Saturday (7) wrapping to Sunday (1), so even a full-day
        // period there leaves today closed.
        assertFalse(isOpen(helper, locations, today % 7 + 1, 0, 24 * 60));
        helper.close();
    }

    /**
     * Each call stores a new location with a single hour and reloads it by id, so isOpen reads
     * that hour through the loaded location's locationHours collection.
     */
    static boolean isOpen(DatabaseHelper helper, RuntimeExceptionDao<Location, Integer> locations, int weekday, int open, int close) {
        Location location = new Location();
        locations.create(location);
        LocationHour hour = new LocationHour();
        hour.location = location;
        hour.weekday = weekday;
        hour.openMinute = open;
        hour.closeMinute = close;
        helper.getLocationHourRuntimeExceptionDao().create(hour);
        return locations.queryForId(location.id).isOpen();
    }
}
