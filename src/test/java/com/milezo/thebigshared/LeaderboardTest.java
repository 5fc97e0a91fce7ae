/*
 * Runs a local leaderboard server around each test. It checks that marking a place as visited
 * posts the user's counts and name under the device identifier, and that the rank the server sends
 * back is stored on the user row.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Map;

import leaderboard.LeaderboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    private LeaderboardServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server on port 443, with its certificate store read from the
        // build output.
        server = new LeaderboardServer(443, "target/leaderboard.p12", "changeit");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void togglingVisitedPostsTheCountsAndStoresTheRankTheServerAnswers() throws Exception {
        MainActivity main = AppStart.startApp();
        RuntimeExceptionDao<LeaderboardUser, Integer> users = OpenHelperManager.getHelper(main, DatabaseHelper.class).getLeaderboardUserRuntimeExceptionDao();
        LeaderboardUser user = new LeaderboardUser();
        user.name = "Ann";
        user.facebookId = "42";
        users.create(user);

        AppStart.tapListRow(main, 0);
        main.findViewById(R.id.button_mark_as_visited).performClick();
        // The rank arrives after the click returns, so the test polls the stored user until it
        // reads 1.
        AppStart.waitFor(() -> users.queryForAll().get(0).rank2015 == 1);

        String deviceIdentifier = main.getPreferences(Context.MODE_PRIVATE).getString("deviceIdentifier", null);
        // The server hands back the fields posted for that device identifier. One visit in this
        // year's list posts vp15 as 1 and vp14 as 0.
        Map<String, String> posted = server.user(deviceIdentifier);
        assertEquals("1", posted.get("vp15"));
        assertEquals("0", posted.get("vp14"));
        assertEquals("Ann", posted.get("n"));
        // Storing the rank must not overwrite the user's other columns.
        assertEquals("42", users.queryForAll().get(0).facebookId);
    }
}
