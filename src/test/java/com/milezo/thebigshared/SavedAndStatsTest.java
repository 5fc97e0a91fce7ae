/*
 * Checks the saved-places map and the stats screen after setting places' visited, saved and rating
 * fields directly in the database. The saved screen enables a group button only when some place is
 * in that group, and its buttons change which markers show. The stats screen counts visits and
 * saves, names the first and last visit with a relative or calendar date, and shows a completion
 * date that follows the install time set on the package.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedAndStatsTest {

    /**
     * One hour in milliseconds, the unit for the visit times below.
     */
    static final long HOUR = 60 * 60 * 1000L;

    /**
     * Overwrites all three marks of the place with the given server id, so a null date clears it.
     * An id that is not bundled throws, because get(0) reads an empty result.
     */
    static void mark(MainActivity main, int serverId, Date visitedAt, Date savedAt, int rating) {
        RuntimeExceptionDao<Place, Integer> places = OpenHelperManager.getHelper(main, DatabaseHelper.class).getPlaceRuntimeExceptionDao();
        Place place = places.queryForEq("serverId", serverId).get(0);
        place.visitedAt = visitedAt;
        place.savedAt = savedAt;
        place.rating = rating;
        places.update(place);
    }

    @Test
    public void savedPlacesOpensEmptyOnAFreshInstall() throws Exception {
        MainActivity main = AppStart.startApp();
        SavedPlacesFragment saved = (SavedPlacesFragment) AppStart.open(main, R.id.action_saved);
        // With no place visited, saved or liked, all three group buttons stay disabled and the map
        // shows no markers.
        assertFalse(saved.visitedButton.isEnabled() || saved.savedButton.isEnabled() || saved.likedButton.isEnabled());
        assertEquals(0, MapTest.shown(saved.mMapView.getMap()).size());
    }

    @Test
    public void savedPlacesMapsEachGroupAndItsButtonTogglesItsMarkers() throws Exception {
        MainActivity main = AppStart.startApp();
        // Two visited places plus one saved place rated 1 give each group button at least one
        // place.
        mark(main, 101, new Date(), null, 0);
        mark(main, 103, null, new Date(), 1);
        mark(main, 106, new Date(), null, 0);
        SavedPlacesFragment saved = (SavedPlacesFragment) AppStart.open(main, R.id.action_saved);
        assertTrue(saved.visitedButton.isEnabled() && saved.savedButton.isEnabled() && saved.likedButton.isEnabled());
        assertEquals(3, MapTest.shown(saved.mMapView.getMap()).size());

        saved.savedButton.performClick();
        AppStart.idle();
        assertEquals(3, MapTest.shown(saved.mMapView.getMap()).size());
        // Tapping the saved button keeps three markers; the liked button then brings the count
        // down to one.
        saved.likedButton.performClick();
        AppStart.idle();
        assertEquals(1, MapTest.shown(saved.mMapView.getMap()).size());
        // resetFilters reapplies the current button states, so the count stays at one rather than
        // returning to three.
        saved.resetFilters();
        AppStart.idle();
        assertEquals(1, MapTest.shown(saved.mMapView.getMap()).size());

        // Clearing 103's saved date and rating leaves no place saved or liked, so the reopened
        // screen disables both buttons.
        mark(main, 103, null, null, 0);
        saved = (SavedPlacesFragment) AppStart.open(main, R.id.action_saved);
        assertFalse(saved.savedButton.isEnabled());
        assertFalse(saved.likedButton.isEnabled());
    }

    @Test
    public void statsCountTheYearAndDescribeTheFirstAndLastVisit() throws Exception {
        MainActivity main = AppStart.startApp();
        long now = System.currentTimeMillis();
        mark(main, 101, new Date(now - 30 * HOUR), new Date(), 0);
        mark(main, 102, new Date(now - 400 * 24 * HOUR), null, 0);
        mark(main, 105, new Date(now - HOUR), null, 0);
        // The package's install time is set fourteen days back before the stats screen opens and
        // reads it.
        long installed = now - 14 * 24 * HOUR;
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).firstInstallTime = installed;
        StatsFragment stats = (StatsFragment) AppStart.open(main, R.id.action_stats);
        // The visit 400 days ago still counts, making three visited places.
        assertEquals("3", DetailTest.text(main, R.id.visitedPlacesNumber));
        assertEquals("1", DetailTest.text(main, R.id.savedPlacesNumber));
        assertEquals("2", DetailTest.text(main, R.id.remainingPlacesNumber));
        // A first visit older than a week reads as month, day and year in the default locale.
        String longAgo = new SimpleDateFormat("LLL d, y", Locale.getDefault()).format(new Date(now - 400 * 24 * HOUR));
        assertEquals("Apple Pie, " + longAgo, DetailTest.text(main, R.id.firstEatenText));
        // A visit an hour ago reads today.
        assertEquals("Chocolate Cake, today", DetailTest.text(main, R.id.lastEatenText));
        // Three visits over the fourteen installed days are expected to read as 1 per week.
        assertEquals("1", DetailTest.text(main, R.id.dishesPerWeekText));
        // The expected completion date uses the platform's medium date format, so the check holds
        // in any locale.
        assertEquals(DateFormat.getMediumDateFormat(main).format(new Date(now + 97 * 14 * 24 * HOUR / 3)), DetailTest.text(main, R.id.completionText));

        ListView list = stats.getListView();
        // Clicking item 1 of the stats list opens Apple Pie's detail.
        shadowOf(list).performItemClick(1);
        AppStart.idle();
        assertEquals("2. Apple Pie", DetailTest.text(main, R.id.titleTextView));
    }

    @Test
    public void aVisitWithinTheLastDayReadsYesterdayAndWithinTheWeekItsWeekdayAndARovingRowOpensNothing() throws Exception {
        MainActivity main = AppStart.startApp();
        long now = System.currentTimeMillis();
        // With visits 30, 50 and 80 hours ago, the newest reads yesterday and the oldest reads its
        // short weekday name.
        mark(main, 101, new Date(now - 30 * HOUR), null, 0);
        mark(main, 102, new Date(now - 80 * HOUR), null, 0);
        mark(main, 104, new Date(now - 50 * HOUR), null, 0);
        StatsFragment stats = (StatsFragment) AppStart.open(main, R.id.action_stats);
        // Item 2 is a roving place's row, so the click leaves the stats screen in place.
        shadowOf(stats.getListView()).performItemClick(2);
        AppStart.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof StatsFragment);
        String weekday = new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(now - 80 * HOUR));
        assertEquals("Apple Pie, " + weekday, DetailTest.text(main, R.id.firstEatenText));
        assertEquals("Smoked Brisket, yesterday", DetailTest.text(main, R.id.lastEatenText));
    }
}
