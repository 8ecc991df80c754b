package cn.obsavan.page.fv;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.obsavan.AppTestCase;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AboutViewTest extends AppTestCase {

    @Test
    public void opensFromTheSettingsHomeAndItsPrivacyEntryShowsThePolicy() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("m:setup")));
        assertTrue(settle(() -> currentView(activity) != null && shown(currentView(activity), activity.getString(R.string.关于软件)) != null));
        clickText(currentView(activity), activity.getString(R.string.关于软件));
        assertTrue(settle(() -> currentView(activity) != null && shown(currentView(activity), "隐私政策") != null));
        Dialog consent = ShadowDialog.getLatestDialog();
        clickText(currentView(activity), "隐私政策");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != consent));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View currentView(MainActivity activity) {
        return activity.getPageFragment().getCurrentPage() == null ? null : activity.getPageFragment().getCurrentPage().getView();
    }
}
