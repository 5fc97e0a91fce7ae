package com.milezo.thebigshared;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void screens() throws Exception {
        MainActivity main = AppStart.startApp();
        int[] ids = {R.id.action_map, R.id.action_saved, R.id.action_stats, R.id.action_settings, R.id.action_about, R.id.action_list, R.id.action_filter, R.id.action_filter};
        for (int id : ids) {
            try {
                shadowOf(main).clickMenuItem(id);
                AppStart.idle();
                StringBuilder out = new StringBuilder();
                AppStart.printTexts(main.findViewById(R.id.content_frame), out);
                AppStart.printTexts(main.findViewById(R.id.filter_frame), out);
                System.out.println("### " + main.getResources().getResourceEntryName(id) + " -> " + main.getFragmentManager().findFragmentById(R.id.content_frame) + "\n" + out);
            } catch (Throwable t) {
                System.out.println("### " + main.getResources().getResourceEntryName(id) + " FAILED");
                t.printStackTrace(System.out);
            }
        }
    }
}
