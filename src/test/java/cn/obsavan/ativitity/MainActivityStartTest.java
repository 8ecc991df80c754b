/*
 * Starts MainActivity from a plain ACTION_MAIN intent and checks its first screen: the home page
 * and its shortcut grid, the consent dialog and its links, the night colours and the double back
 * press. Each test starts its own activity, and the night mode test restores the process-wide
 * default night mode when it ends.
 */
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
        // The home page reports m:home as its address, and its grid must hold at least one
        // shortcut, so an empty default set fails the test.
        assertEquals("m:home", page.getPAGE_URL());
        assertTrue(((HomePage) page).listView.getAdapter().getItemCount() > 0);
        // The first start builds one browser frame, as later starts do.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof cn.obsavan.theme.app.Fp).count());
    }

    @Test
    public void acceptingConsentStoresFirstOpenFalse() throws Exception {
        startMain(new Intent(Intent.ACTION_MAIN));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog after the start is taken as the consent dialog; btnYes must close it
        // and store firstOpen as false, read with true as the default so a missing key also fails.
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SetupPrefs.getBoolean2("firstOpen", true));
        // The analytics library starts with all its parts, so it reports no failure.
        settle(() -> false);
        assertFalse(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("SDK"));
    }

    @Test
    public void theConsentLinksOpenTheirTexts() throws Exception {
        startMain(new Intent(Intent.ACTION_MAIN));
        android.widget.TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.ttTips);
        android.text.Spanned text = (android.text.Spanned) tips.getText();
        int at = text.toString().indexOf("《服务协议》");
        // The tap goes to the one link on the words, which shows the agreement.
        android.text.style.ClickableSpan[] links = text.getSpans(at, at + 1, android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        Dialog consent = ShadowDialog.getLatestDialog();
        links[0].onClick(tips);
        // The agreement must come up as a dialog other than the consent one, holding its opening
        // sentence.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != consent && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本软件是一款网页浏览器")));
    }

    @Test
    public void nightModeGivesTheNightColours() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        assertTrue(android.graphics.Color.luminance(activity.getColor(R.color.back)) > 0.8f);
        try {
            cn.obsavan.apps.conf.AppConfigUtils.INSTANCE.setNightMode(1);
            // Night mode 1 must turn the back colour from light, luminance above 0.8, to dark,
            // below 0.2.
            assertTrue(settle(() -> android.graphics.Color.luminance(activity.getColor(R.color.back)) < 0.2f));
        } finally {
            // Runs even when an assertion fails, so later tests start from the default night mode.
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void backTwiceFinishes() {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        // The same event is sent again: only the second back press finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
