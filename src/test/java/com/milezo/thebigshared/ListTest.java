/*
 * Checks the list screen: how many rows it shows, what each row's four labels read, which rows
 * open a detail, and how the sort setting orders the rows.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * Builds a fresh row view through the adapter, with no view to recycle. It joins the title,
     * place, address and open labels with bars, so a whole row can be compared as one string.
     */
    static String row(TheListFragment list, int position) {
        ListView listView = list.getListView();
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.titleLabel)).getText() + "|" + ((TextView) row.findViewById(R.id.placeNameLabel)).getText()
                + "|" + ((TextView) row.findViewById(R.id.addressLabel)).getText() + "|" + ((TextView) row.findViewById(R.id.openLabel)).getText();
    }

    @Test
    public void listsThisYearsPlacesByNumberAndOpensTheFirstLocationsDetail() throws Exception {
        MainActivity main = AppStart.startApp();
        TheListFragment list = (TheListFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);

        // Five of the eight bundled places belong to the current year's list.
        assertEquals(5, list.getListView().getAdapter().getCount());
        // Whether a place reads open or closed depends on the clock when the test runs, so both
        // are accepted.
        assertTrue(row(list, 0).matches("1\\. Smoked Brisket\\|Oak Pit\\|100 N Michigan Ave\\|\\$\\$ • (open|closed)"));
        // A roving place shows a fixed address text and times vary, in place of open or closed.
        assertEquals("4. Fish Tacos|Taco Wagon|Roving - see twitter|$-$$ • times vary", row(list, 3));

        PlaceDetailFragment detail = (PlaceDetailFragment) AppStart.tapListRow(main, 2);
        assertEquals("300 S Wacker Dr", ((TextView) detail.getView().findViewById(R.id.addressTextView)).getText().toString());
    }

    @Test
    public void aRovingPlaceOpensNothingAndTheSortSettingOrdersTheRows() throws Exception {
        MainActivity main = AppStart.startApp();
        Fragment list = main.getFragmentManager().findFragmentById(R.id.content_frame);
        // Tapping the roving row opens nothing, so the same list fragment stays in the content
        // frame.
        assertSame(list, AppStart.tapListRow(main, 3));

        // The sort key comes from a string resource. The value place orders rows by place name, so
        // Cocoa House comes first and Taco Wagon last, while each row keeps its list number.
        main.getPreferences(0).edit().putString(main.getString(R.string.settings_value_sort), "place").commit();
        // Reopening the list makes it read the new sort setting.
        list = AppStart.open(main, R.id.action_list);
        assertTrue(row((TheListFragment) list, 0).startsWith("5. Chocolate Cake|Cocoa House|"));
        assertTrue(row((TheListFragment) list, 4).startsWith("4. Fish Tacos|Taco Wagon|"));
    }
}
