package cn.obsavan.ativitity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.conf.SetupPrefs;
import cn.obsavan.jusou.R;
import cn.obsavan.page.HomePage;
import cn.obsavan.theme.app.Page;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityStartTest extends AppTestCase {

    @Test
    public void startReachesHomePageWithItsShortcuts() {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Page page = activity.getPageFragment().getCurrentPage();
        assertTrue(page instanceof HomePage);
        assertEquals("m:home", page.getPAGE_URL());
        assertTrue(((HomePage) page).listView.getAdapter().getItemCount() > 0);
    }

    @Test
    public void acceptingConsentStoresFirstOpenFalse() {
        startMain(new Intent(Intent.ACTION_MAIN));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SetupPrefs.getBoolean2("firstOpen", true));
    }

    @Test
    public void backTwiceFinishes() {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
