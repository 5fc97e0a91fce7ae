/*
 * Starts the app under Robolectric and checks what a launch does to stored state. The first start
 * counts the launch and records a data version, a four-character base-62 device identifier and an
 * update time. It also fills the database with the bundled places and locations. A later start
 * leaves edited rows alone, while resetting the stored version forces a reload that restores
 * bundled fields but keeps each listed place's saved, visited and rating marks.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchLoadsTheBundledDataAndOpensTheMainScreen() throws Exception {
        MainActivity main = AppStart.startApp();

        SharedPreferences preferences = main.getPreferences(Context.MODE_PRIVATE);
        // Each preference is read with the default a fresh install would return, so a 1 proves the
        // launch itself wrote the value.
        assertEquals(1, preferences.getInt("numberOfLaunches", 0));
        assertEquals(1, preferences.getInt("version", 0));
        assertTrue(preferences.getString("deviceIdentifier", "").matches("[0-9a-zA-Z]{4}"));
        assertTrue(preferences.getLong("lastUpdated", 0) > 0);
        DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        assertEquals(8, helper.getPlaceRuntimeExceptionDao().countOf());
        assertEquals(8, helper.getLocationRuntimeExceptionDao().countOf());
        // With no launch preference stored, the list screen is the one placed in the content
        // frame.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof TheListFragment);
    }

    @Test
    public void aLaterLaunchSkipsTheReloadAndAHigherVersionReloadsKeepingTheMarksOfPlacesStillListed() throws Exception {
        MainActivity main = AppStart.startApp();
        SharedPreferences preferences = main.getPreferences(Context.MODE_PRIVATE);
        String deviceIdentifier = preferences.getString("deviceIdentifier", null);
        RuntimeExceptionDao<Place, Integer> places = OpenHelperManager.getHelper(main, DatabaseHelper.class).getPlaceRuntimeExceptionDao();
        // Server id 102 is the bundled Apple Pie. Changing its title and marks shows whether a
        // later launch overwrites the row.
        Place pie = places.queryForEq("serverId", 102).get(0);
        pie.title = "Renamed";
        pie.savedAt = new Date();
        pie.visitedAt = new Date();
        pie.rating = 2;
        places.update(pie);

        // A second start with the version unchanged must skip the reload, so the edited title
        // survives and the launch count rises to 2.
        places = OpenHelperManager.getHelper(AppStart.startApp(), DatabaseHelper.class).getPlaceRuntimeExceptionDao();
        assertEquals("Renamed", places.queryForEq("serverId", 102).get(0).title);
        assertEquals(2, preferences.getInt("numberOfLaunches", 0));
        assertEquals(deviceIdentifier, preferences.getString("deviceIdentifier", null));

        // Giving 101 a server id the bundled data does not contain, along with a saved date, makes
        // it a marked place that is no longer listed.
        Place dropped = places.queryForEq("serverId", 101).get(0);
        dropped.serverId = 999;
        dropped.savedAt = new Date();
        places.update(dropped);
        // Writing version 0, below the stored 1, makes the next start reload the bundled data.
        preferences.edit().putInt("version", 0).commit();
        places = OpenHelperManager.getHelper(AppStart.startApp(), DatabaseHelper.class).getPlaceRuntimeExceptionDao();
        pie = places.queryForEq("serverId", 102).get(0);
        // The reload puts back the bundled title but carries over the saved and visited dates and
        // the rating set before.
        assertEquals("Apple Pie", pie.title);
        assertNotNull(pie.savedAt);
        assertNotNull(pie.visitedAt);
        assertEquals(2, pie.rating);
        // The count is eight rather than nine, so the re-tagged row with id 999 was not kept
        // beside the reloaded ones, even though it had a saved mark.
        assertEquals(8, places.countOf());
    }
}
