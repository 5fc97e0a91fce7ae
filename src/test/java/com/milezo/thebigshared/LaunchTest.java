package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchLoadsTheBundledDataAndOpensTheMainScreen() throws Exception {
        MainActivity main = AppStart.startApp();

        SharedPreferences preferences = main.getPreferences(Context.MODE_PRIVATE);
        assertEquals(1, preferences.getInt("numberOfLaunches", 0));
        assertTrue(preferences.getString("deviceIdentifier", "").matches("[0-9a-zA-Z]{4}"));
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        assertEquals(8, helper.getPlaceRuntimeExceptionDao().countOf());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof TheListFragment);
    }
}
