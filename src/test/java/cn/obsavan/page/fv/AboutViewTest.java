/*
 * Opens the settings home through an "m:setup" view intent, taps the R.string.关于软件 entry, then
 * taps the privacy entry on the page that opens, and requires that a new dialog is showing
 * afterwards.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import cn.obsavan.AppTestCase;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AboutViewTest extends AppTestCase {

    @Test
    public void opensFromTheSettingsHomeAndItsPrivacyEntryShowsThePolicy() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("m:setup")));
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), activity.getString(R.string.关于软件)) != null));
        clickText(current(activity), activity.getString(R.string.关于软件));
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "隐私政策") != null));
        // The dialog showing before the tap is kept so the next wait can tell a new dialog by
        // identity; it may be a consent dialog or null.
        Dialog consent = ShadowDialog.getLatestDialog();
        clickText(current(activity), "隐私政策");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != consent));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
