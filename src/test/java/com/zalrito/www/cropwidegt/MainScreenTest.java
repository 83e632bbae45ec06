/*
 * Opens MainActivity through openMain and checks three features on it. The contact dialog must
 * copy the QQ number to the clipboard, and the rate prompt must appear on exactly the fourth
 * opening. The back key must first close the folder list, then need two presses within two seconds
 * to finish. Dialogs and toasts are read back through Robolectric's shadows, and the opening count
 * has to carry over between openings within one test.
 */
package com.zalrito.www.cropwidegt;

import static com.zalrito.www.cropwidegt.GalleryTest.openMain;
import static com.zalrito.www.cropwidegt.GalleryTest.screen;
import static com.zalrito.www.cropwidegt.GalleryTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zalrito.www.cropwidegt.view.AdviseManager.AdviseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** The main screen's contact dialog (J11), rate prompt (J16) and back key (J17). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void contactUsCopiesTheQqNumber() {
        MainActivity main = openMain();
        screen(main).findViewById(R.id.footer_contact_me).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(10);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must hold the contact string resource, and a toast confirms the
        // copy.
        assertEquals(main.getString(R.string.main_contact_qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.main_contact_me_copy_has), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptShowsOnTheFourthOpeningOnly() {
        for (int opening = 1; opening <= 5; opening++) {
            openMain();
            // Robolectric's shown-dialog list grows across the openings of this test, so a count
            // of 1 at the fifth opening means no second prompt appeared. The filter counts only
            // AlertDialog instances.
            List<Dialog> prompts = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof AlertDialog).collect(Collectors.toList());
            assertEquals(opening < 4 ? 0 : 1, prompts.size());
            if (opening == 4) {
                ((AlertDialog) prompts.get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                settle(10);
                assertFalse(prompts.get(0).isShowing());
            }
        }
    }

    @Test
    public void rateOkOpensTheMarketAndSurvivesNoStore() {
        MainActivity main = openMain();
        // Opened directly, rather than waiting for the fourth opening.
        AdviseUtil.openAdviseDialog(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(10);
        Intent market = shadowOf(main).getNextStartedActivity();
        // The positive button must start a market details intent for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.zalrito.www.cropwidegt"), market.getData());

        // From here startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, as on a device without a store; the dialog must still close.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AdviseUtil.openAdviseDialog(main);
        AlertDialog noStore = (AlertDialog) ShadowDialog.getLatestDialog();
        noStore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(10);
        assertFalse(noStore.isShowing());
    }

    @Test
    public void backClosesTheFolderListThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = openMain();
        View backdrop = screen(main).findViewById(R.id.showimage_cata_recyclerview_parent);
        screen(main).findViewById(R.id.header_gallery).performClick();
        // The pauses let the folder list open and close before its state is read.
        settle(300);
        main.onBackPressed();
        settle(300);
        assertEquals(View.GONE, backdrop.getVisibility());
        // Closing the list must not count as the first exit press, so no toast yet.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit_tip), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // MainActivity reads the wall clock
        // More than two seconds after the tip, this press counts as a new first press: a second
        // toast and no finish.
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // Within two seconds of the previous press, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
