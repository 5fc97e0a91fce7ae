/*
 * Starts the app, taps rows of The List and checks the place detail screen that opens. The checks
 * cover the texts shown, the intents started by the directions, call and website buttons, the
 * hiding of empty fields, the analytics screen names, and how the save, thumbs and visited buttons
 * change the stored Place. Rows 0, 1 and 2 are places from the data the app loads at start.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The view must be a TextView, or the cast throws.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlaceAndItsActionsStartDirectionsCallAndWebsite() throws Exception {
        MainActivity main = AppStart.startApp();
        AppStart.tapListRow(main, 0);
        assertEquals("1. Smoked Brisket", text(main, R.id.titleTextView));
        assertEquals("The smoked brisket at Oak Pit.", text(main, R.id.descriptionTextView));
        assertEquals("Oak Pit", text(main, R.id.placeNameTextView));
        assertEquals("100 N Michigan Ave", text(main, R.id.addressTextView));
        assertEquals("312-555-0101", text(main, R.id.button_phone_number));
        assertEquals("Every day 11am - 9pm", text(main, R.id.hoursTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_website).getVisibility());

        main.findViewById(R.id.button_directions).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        // The address is given in the form Location.address builds, "100 N Michigan Ave, Chicago,
        // IL 60601", URL-encoded: spaces become %20 and commas %2C.
        assertEquals("https://maps.google.com/maps?f=d&daddr=100%20N%20Michigan%20Ave%2C%20Chicago%2C%20IL%2060601", directions.getData().toString());
        main.findViewById(R.id.button_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // The tel: URI holds only the digits; the dashes of "312-555-0101" are gone.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:3125550101", call.getData().toString());
        main.findViewById(R.id.button_website).performClick();
        assertEquals("https://places.example/101", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void emptyPhoneHoursAndWebsiteAreHiddenAndEachDetailIsNamedForItsPlaceAlone() throws Exception {
        MainActivity main = AppStart.startApp();
        final List<String> screens = new ArrayList<String>();
        // Replaces the shared tracker with one that records every screen name set from here on.
        ApplicationSurrogate.setAppTracker(new Tracker() {
            @Override public void setScreenName(String screenName) {
                screens.add(screenName);
            }
        });
        AppStart.tapListRow(main, 0);
        // Going back to The List first lets the third row's detail open on its own, after the
        // first row's detail.
        main.getFragmentManager().popBackStackImmediate();
        AppStart.tapListRow(main, 2);
        // The expected name holds only the third place's title; no part of the first place's name
        // carries over.
        assertEquals(main.getPackageName() + ".PlaceDetailFragment Tasting Menu", screens.get(screens.size() - 1));
        // The third row's place has no phone, hours or website. The call button stays but is
        // disabled, while the other three are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.button_phone_number).getVisibility());
        assertFalse(main.findViewById(R.id.button_call).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.hoursTextView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_website).getVisibility());
    }

    @Test
    public void saveAndThumbsToggleAndTheThumbsExcludeEachOther() throws Exception {
        MainActivity main = AppStart.startApp();
        // The stored Place is fetched again by serverId 102 (row 1) after each click, so every
        // check reads what was written.
        RuntimeExceptionDao<Place, Integer> places = OpenHelperManager.getHelper(main, DatabaseHelper.class).getPlaceRuntimeExceptionDao();
        AppStart.tapListRow(main, 1);
        View save = main.findViewById(R.id.button_save);
        View up = main.findViewById(R.id.button_rate_thumbs_up);
        View down = main.findViewById(R.id.button_rate_thumbs_down);

        // Save toggles: the first click sets savedAt, the second clears it.
        save.performClick();
        assertTrue(save.isSelected());
        assertNotNull(places.queryForEq("serverId", 102).get(0).savedAt);
        save.performClick();
        assertNull(places.queryForEq("serverId", 102).get(0).savedAt);

        // Rating goes 0 → up 1 → down 2 → down 0: down replaces up, and tapping the chosen thumb
        // again clears it.
        up.performClick();
        assertEquals(1, places.queryForEq("serverId", 102).get(0).rating);
        down.performClick();
        assertEquals(2, places.queryForEq("serverId", 102).get(0).rating);
        assertTrue(down.isSelected());
        assertFalse(up.isSelected());
        down.performClick();
        assertEquals(0, places.queryForEq("serverId", 102).get(0).rating);
        assertFalse(down.isSelected());

        // Marking as visited stores a visitedAt time.
        main.findViewById(R.id.button_mark_as_visited).performClick();
        assertNotNull(places.queryForEq("serverId", 102).get(0).visitedAt);
    }
}
