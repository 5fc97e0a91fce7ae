/*
 * Drives the main activity's navigation and filter menu. The stored launch choice picks the first
 * screen, and each menu action swaps the content fragment. The filter action is enabled on the
 * list and map but disabled on stats and on a detail. Opening the filter action a second time
 * closes the panel, which re-sorts the current list, reopens it for another year, or refilters the
 * map.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds a throwaway menu from a PopupMenu and runs the activity's create and prepare
     * callbacks on it. The filter item's enabled state then reflects whichever screen is current.
     */
    static boolean filterEnabled(MainActivity main) {
        Menu menu = new PopupMenu(main, main.findViewById(R.id.content_frame)).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_filter).isEnabled();
    }

    @Test
    public void opensTheLaunchSettingsScreenAndReachesEveryScreen() throws Exception {
        // The launch choice is written before the activity exists, so the first screen is chosen
        // from it.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), 0).edit().putString("launch", "map").commit();
        MainActivity main = AppStart.startApp();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MainMapFragment);
        assertTrue(filterEnabled(main));

        assertTrue(AppStart.open(main, R.id.action_saved) instanceof SavedPlacesFragment);
        assertTrue(AppStart.open(main, R.id.action_stats) instanceof StatsFragment);
        // The stats screen disables the filter.
        assertFalse(filterEnabled(main));
        assertTrue(AppStart.open(main, R.id.action_settings) instanceof SettingsFragment);
        assertTrue(AppStart.open(main, R.id.action_about) instanceof AboutFragment);
        assertTrue(AppStart.open(main, R.id.action_list) instanceof TheListFragment);
        assertTrue(filterEnabled(main));

        // A detail opened from the list disables the filter, and going back to the list re-enables
        // it.
        AppStart.tapListRow(main, 0);
        assertFalse(filterEnabled(main));
        // Back, as the platform's Activity.onBackPressed does it (Robolectric's only finishes).
        main.getFragmentManager().popBackStackImmediate();
        assertTrue(filterEnabled(main));
    }

    @Test
    public void closingTheFilterResortsTheListOrReopensItForAnotherYear() throws Exception {
        MainActivity main = AppStart.startApp();
        Fragment list = main.getFragmentManager().findFragmentById(R.id.content_frame);

        // The first filter action opens the panel; the next one closes it and applies the choice.
        AppStart.open(main, R.id.action_filter);
        main.findViewById(R.id.filter_button_sort_name).performClick();
        AppStart.open(main, R.id.action_filter);
        // Only the sort changed, so the same list fragment stays and just re-sorts, putting Apple
        // Pie first by name.
        assertEquals(list, main.getFragmentManager().findFragmentById(R.id.content_frame));
        assertTrue(ListTest.row((TheListFragment) list, 0).startsWith("2. Apple Pie|"));

        AppStart.open(main, R.id.action_filter);
        // Choosing another year makes closing the panel replace the list with a new fragment,
        // whose first row is that year's number 1.
        main.findViewById(R.id.filter_button_2014).performClick();
        Fragment reopened = AppStart.open(main, R.id.action_filter);
        assertTrue(ListTest.row((TheListFragment) reopened, 0).startsWith("1. Deep Dish|"));
    }

    @Test
    public void closingTheFilterRefiltersTheMapAndResetMapFiltersRestoresTheDefaults() throws Exception {
        MainActivity main = AppStart.startApp();
        MainMapFragment map = (MainMapFragment) AppStart.open(main, R.id.action_map);
        // Five markers match the five places of the default year.
        assertEquals(5, map.mMapView.getMap().getMarkers().size());

        AppStart.open(main, R.id.action_filter);
        // With this price button and the remaining-only switch set, closing the panel leaves two
        // markers.
        main.findViewById(R.id.filter_button_price4).performClick();
        ((Switch) main.findViewById(R.id.filter_switch_remaining)).setChecked(true);
        AppStart.open(main, R.id.action_filter);
        assertEquals(2, map.mMapView.getMap().getMarkers().size());

        // The activity resets the stored filter choices and the map then reapplies them. The idle
        // wait lets the marker update finish before counting.
        main.resetMapFilters();
        map.resetFilters();
        AppStart.idle();
        assertEquals(5, map.mMapView.getMap().getMarkers().size());
    }
}
