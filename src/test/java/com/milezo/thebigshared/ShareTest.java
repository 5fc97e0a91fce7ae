/*
 * Drives the share dialog opened from the detail of the first list row. Email builds a chooser
 * around a prefilled subject and message, and text warns when no app can send SMS. Facebook shows
 * an editable message, posts it and closes the dialog.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Opens the detail of list row 0, Smoked Brisket, taps share, and returns the dialog that tap
     * showed.
     */
    static Dialog openShare(MainActivity main) throws Exception {
        AppStart.tapListRow(main, 0);
        main.findViewById(R.id.button_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void emailOpensAChooserWithTheFormattedTextAndTextWarnsWhenNothingSendsSms() throws Exception {
        MainActivity main = AppStart.startApp();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        // Registers one activity for mailto send intents so email has a target; no SMS target is
        // registered.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null)), mail);

        Dialog share = openShare(main);
        share.findViewById(R.id.button_share_email).performClick();
        // The email button starts a chooser whose wrapped intent carries the subject and the
        // message, with the place's link ending in its server id 101.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Smoked Brisket at Oak Pit", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I ate Smoked Brisket at Oak Pit, from the 2015 list. https://blog.example/101", email.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.button_share_sms).performClick();
        // With nothing able to send SMS, the text button shows an alert titled No SMS instead of
        // starting anything.
        assertEquals("No SMS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void facebookSignsInThenPostsTheEditedMessage() throws Exception {
        MainActivity main = AppStart.startApp();
        Dialog share = openShare(main);
        share.findViewById(R.id.button_share_facebook).performClick();
        AppStart.idle();
        EditText message = share.findViewById(R.id.share_facebook_message);
        // The Facebook message is prefilled with the same sentence as the email text, minus the
        // link.
        assertEquals("I ate Smoked Brisket at Oak Pit, from the 2015 list.", message.getText().toString());

        // The edited text is what gets posted; success shows a toast and dismisses the share
        // dialog.
        message.setText("Great brisket");
        share.findViewById(R.id.button_share_facebook_share).performClick();
        AppStart.idle();
        assertEquals("Message posted on facebook", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }
}
