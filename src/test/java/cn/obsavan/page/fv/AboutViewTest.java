package cn.obsavan.page.fv;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import cn.obsavan.AppTestCase;
import cn.obsavan.ativitity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AboutViewTest extends AppTestCase {

    @Test
    public void thePrivacyEntryShowsThePolicy() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("m:about")));
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() != null
                && activity.getPageFragment().getCurrentPage().getView() != null));
        Dialog consent = ShadowDialog.getLatestDialog();
        clickText(activity.getPageFragment().getCurrentPage().getView(), "隐私政策");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != consent));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
