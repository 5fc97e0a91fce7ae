/*
 * Checks that the settings screen shows the app version and each stored choice, and that picking
 * from a choice dialog writes the preference and updates its label. Also checks that the about
 * screen renders its HTML text in a non-default font.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks a settings row, picks the given item in the dialog that opened, and idles so the
     * chosen label is written before the caller reads it.
     */
    static void choose(MainActivity main, int row, int item) throws Exception {
        main.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        AppStart.idle();
    }

    @Test
    public void showsTheVersionAndStoresAndShowsEachChoice() throws Exception {
        MainActivity main = AppStart.startApp();
        AppStart.open(main, R.id.action_settings);
        assertEquals("v1.0(1)", DetailTest.text(main, R.id.version));
        assertEquals("Monthly", DetailTest.text(main, R.id.updatesValue));
        assertEquals("The List", DetailTest.text(main, R.id.launchValue));

        // Item 1 of each dialog stores map, daily and kilometers as raw preference values, while
        // the screen shows capitalised labels.
        choose(main, R.id.launchValue, 1);
        choose(main, R.id.updatesValue, 1);
        choose(main, R.id.unitsValue, 1);
        assertEquals("map", main.getPreferences(0).getString("launch", null));
        assertEquals("daily", main.getPreferences(0).getString("checkForUpdates", null));
        assertEquals("kilometers", main.getPreferences(0).getString("units", null));

        // Reopening the settings screen rebuilds the labels from the stored values.
        AppStart.open(main, R.id.action_settings);
        assertEquals("Map", DetailTest.text(main, R.id.launchValue));
        assertEquals("Daily", DetailTest.text(main, R.id.updatesValue));
        assertEquals("Kilometers", DetailTest.text(main, R.id.unitsValue));
    }

    @Test
    public void aboutShowsTheHtmlTextInTheLightFont() throws Exception {
        MainActivity main = AppStart.startApp();
        AppStart.open(main, R.id.action_about);
        TextView about = main.findViewById(R.id.aboutText);
        // The HTML is rendered, so tags are gone and paragraph breaks read as blank lines.
        assertTrue(about.getText().toString().startsWith("About\n\nA yearly list of places to eat."));
        // A light font replaces the default typeface.
        assertNotEquals(Typeface.DEFAULT, about.getTypeface());
    }
}
