package com.milezo.thebigshared;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app as its launcher does (SplashActivity, then the
 * MainActivity it opens) and prints the texts of the first screen. Run by name; surefire's
 * default pattern leaves it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Launches SplashActivity, waits for its data load and opens the MainActivity it starts. */
    static MainActivity startApp() throws InterruptedException {
        // The screens never release the static helper, which would outlive the test and its
        // database: close it, so that the app opens the database of this test's install.
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        // Clearing the helper makes the next getHelper build a new one on this test's database.
        OpenHelperManager.setHelper(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With no started activity the splash ended without opening MainActivity; failing here
        // names that instead of a null intent.
        if (next == null) {
            throw new IllegalStateException("SplashActivity started nothing");
        }
        // Built from the intent the splash started, as the launcher flow delivers it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs what the main thread has been posted, including that of finished background tasks. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            // idleFor runs what is due on the main looper's clock; the short real sleep gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Idles the main thread until the condition holds, as background tasks finish. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds, each with 50 ms of real sleep, so it gives up after at least 20
        // seconds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Opens a screen of the main menu. */
    static android.app.Fragment open(MainActivity main, int menuItemId) throws InterruptedException {
        shadowOf(main).clickMenuItem(menuItemId);
        idle();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a row of The List; returns what the content frame shows then. */
    static android.app.Fragment tapListRow(MainActivity main, int position) throws InterruptedException {
        // Throws ClassCastException unless The List is the screen shown.
        TheListFragment list = (TheListFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        shadowOf(list.getListView()).performItemClick(position);
        idle();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void printTexts(View view, StringBuilder out) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        StringBuilder out = new StringBuilder();
        out.append("== ").append(main.getTitle()).append(" ==\n");
        printTexts(main.findViewById(R.id.content_frame), out);
        System.out.println(out);
    }
}
