/*
 * Opens the filter over The List, works its controls and reads MainActivity's preferences to check
 * that each choice is stored at once, before the filter closes. Closing and reopening must show
 * the stored choices. The second test checks the price toggle rules and that the visited and
 * remaining switches exclude each other.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Gives one character per price: its digit when on, "-" when off. A missing key counts as on,
     * the default that resetMapFilters relies on. For example, only price2 on gives "-2--".
     */
    static String prices(SharedPreferences preferences) {
        String shown = "";
        for (int i = 1; i <= 4; i++) {
            shown += preferences.getBoolean("price" + i, true) ? i : "-";
        }
        return shown;
    }

    @Test
    public void storesEveryChoiceAtOnceAndShowsTheStoredChoicesWhenReopened() throws Exception {
        MainActivity main = AppStart.startApp();
        SharedPreferences preferences = main.getPreferences(0);
        // The filter menu item toggles the filter open or closed.
        AppStart.open(main, R.id.action_filter);
        main.findViewById(R.id.filter_button_2014).performClick();
        main.findViewById(R.id.filter_button_price2).performClick();
        ((Switch) main.findViewById(R.id.filter_switch_visited)).setChecked(true);
        ((Switch) main.findViewById(R.id.filter_switch_thumbs_down)).setChecked(true);
        main.findViewById(R.id.filter_button_sort_place).performClick();
        // Checked while the filter is still open, so each value was stored the moment it was
        // chosen.
        assertEquals(2014, preferences.getInt("year", 0));
        assertEquals("-2--", prices(preferences));
        assertTrue(preferences.getBoolean("filterVisited", false));
        assertEquals("place", preferences.getString("sort", null));

        // The first call closes the filter, and The List is built anew because the year moved from
        // 2015 to 2014. The second opens a new FilterFragment, which must read its state back from
        // the preferences.
        AppStart.open(main, R.id.action_filter);
        AppStart.open(main, R.id.action_filter);
        assertTrue(main.findViewById(R.id.filter_button_2014).isSelected());
        assertFalse(main.findViewById(R.id.filter_button_2015).isSelected());
        assertTrue(main.findViewById(R.id.filter_button_price2).isSelected());
        assertFalse(main.findViewById(R.id.filter_button_price1).isSelected());
        assertTrue(((Switch) main.findViewById(R.id.filter_switch_visited)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.filter_switch_thumbs_down)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.filter_switch_saved)).isChecked());
        assertTrue(main.findViewById(R.id.filter_button_sort_place).isSelected());
    }

    @Test
    public void priceTogglesTreatAllOnAsNoFilterAndVisitedExcludesRemaining() throws Exception {
        MainActivity main = AppStart.startApp();
        SharedPreferences preferences = main.getPreferences(0);
        AppStart.open(main, R.id.action_filter);
        // With every price on, tapping price 3 keeps only 3: "--3-". Price 1 then adds to it:
        // "1-3-".
        main.findViewById(R.id.filter_button_price3).performClick();
        assertEquals("--3-", prices(preferences));
        main.findViewById(R.id.filter_button_price1).performClick();
        assertEquals("1-3-", prices(preferences));
        main.findViewById(R.id.filter_button_price1).performClick();
        main.findViewById(R.id.filter_button_price3).performClick();
        // Turning off 1 and then 3 leaves no price on, which is stored as all on: "1234".
        assertEquals("1234", prices(preferences));

        Switch visited = main.findViewById(R.id.filter_switch_visited);
        Switch remaining = main.findViewById(R.id.filter_switch_remaining);
        // Checking remaining turns visited off, and both preferences are written that way.
        visited.setChecked(true);
        remaining.setChecked(true);
        assertFalse(visited.isChecked());
        assertFalse(preferences.getBoolean("filterVisited", true));
        assertTrue(preferences.getBoolean("filterRemaining", false));
    }
}
