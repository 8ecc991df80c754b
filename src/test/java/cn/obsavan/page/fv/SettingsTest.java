/*
 * Walks the settings pages as a user would and checks that each choice reaches the app's state:
 * the home URL, the web view user agent, the layout of rows and menus, and clearing the cache.
 * home opens the settings home and waits for a row, open taps a group on it, and choose taps a row
 * and then an option in the list dialog that row opens. New dialogs are told apart by comparing
 * ShadowDialog's latest dialog before and after a tap.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.wellalix.page.web.WebPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestCase {

    /** Taps the row that shows row on the current page, then the choice that shows option in the list it opens. */
    private static Dialog choose(MainActivity activity, String row, String option) throws Exception {
        // Captured before the tap, so the wait below only passes on a dialog the tap opened.
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(current(activity), row);
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog list = ShadowDialog.getLatestDialog();
        clickText(list.getWindow().getDecorView(), option);
        // The list is returned so callers can wait for the next dialog to differ from it, or keep
        // working in it.
        return list;
    }

    /** Opens the settings home and waits for it to show row. */
    private static void home(MainActivity activity, String row) throws Exception {
        load(activity, "m:setup");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), row) != null));
    }

    /** Taps group on the settings home that the frame shows and waits for its page to show row. */
    private static void open(MainActivity activity, String group, String row) throws Exception {
        clickText(current(activity), group);
        // A group's page counts as open once the current page shows the given row.
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), row) != null));
    }

    @Test
    public void theHomeUrlSetOnThePersonalizationPageIsWhatTheHomeCommandOpens() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        home(activity, activity.getString(R.string.个性化设置));
        open(activity, activity.getString(R.string.个性化设置), activity.getString(R.string.主页地址));

        // Picking 自定义 opens a second dialog with a text field td0 for the address.
        Dialog list = choose(activity, activity.getString(R.string.主页地址), activity.getString(R.string.自定义));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != list));
        Dialog input = ShadowDialog.getLatestDialog();
        EditText field = input.findViewById(R.id.td0);
        field.setText("https://example.org/home");
        clickText(input.getWindow().getDecorView(), activity.getString(R.string.确定));
        // The saved value is read back from AppConfigUtils, not from the screen.
        assertTrue(settle(() -> "https://example.org/home".equals(AppConfigUtils.INSTANCE.getHomeUrl())));

        // loadCurrentUrl must then open a WebPage at the saved address.
        activity.getPageFragment().loadCurrentUrl();
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() instanceof WebPage
                && "https://example.org/home".equals(activity.getPageFragment().getCurrentPage().getPAGE_URL())));
    }

    @Test
    public void theUserAgentChosenOnTheWebPageSettingsReachesNewWebPages() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        home(activity, activity.getString(R.string.网页设置));
        open(activity, activity.getString(R.string.网页设置), activity.getString(R.string.标识UA));
        // The UA list's 添加 stores a new UA, and a row's 选择 picks it.
        Dialog list = choose(activity, activity.getString(R.string.标识UA), "PC(win)");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != list));
        Dialog rowMenu = ShadowDialog.getLatestDialog();
        // rowMenu stays open while the add dialog is used, and 选择 is tapped on it afterwards.
        list.findViewById(R.id.btnAdd).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != rowMenu));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.td0)).setText("平板");
        ((EditText) add.findViewById(R.id.td1)).setText("Mozilla/5.0 (Linux; Android 14; Tablet)");
        clickText(add.getWindow().getDecorView(), activity.getString(R.string.添加));
        // The new UA must be saved once in UaSql under the name 平板 and appear in the list that is
        // still open.
        assertTrue(settle(() -> org.litepal.LitePal.where("name=?", "平板").count(cn.obsavan.apps.sql.UaSql.class) == 1
                && shown(list.getWindow().getDecorView(), "平板") != null));
        clickText(rowMenu.getWindow().getDecorView(), activity.getString(R.string.选择));
        assertTrue(settle(() -> shown(current(activity), "PC(win)") != null));
        // The chosen UA is read from AppData and must contain Windows NT 10.0.
        assertTrue(settle(() -> cn.obsavan.apps.data.AppData.INSTANCE.getWebviewUa().contains("Windows NT 10.0")));

        Mg.INSTANCE.loadAsync("https://example.org/");
        // The wait is for a WebPage whose view last loaded the address, so its view was set up
        // after the choice.
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() instanceof WebPage
                && ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb() != null
                && "https://example.org/".equals(shadowOf((WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb()).getLastLoadedUrl())));
        WebView web = (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
        // A web page opened after the choice carries that UA in its settings.
        assertTrue(web.getSettings().getUserAgentString().contains("Windows NT 10.0"));
    }

    @Test
    public void theUserAgentChosenOnThePrivacyPageIsNamedOnItsRow() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        home(activity, activity.getString(R.string.隐私设置));
        open(activity, activity.getString(R.string.隐私设置), activity.getString(R.string.浏览器标识));
        Dialog list = choose(activity, activity.getString(R.string.浏览器标识), "PC(win)");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != list));
        // Here the row's list leads straight to the dialog holding 选择, with no add step.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.选择));
        assertTrue(settle(() -> cn.obsavan.apps.data.AppData.INSTANCE.getWebviewUa().contains("Windows NT 10.0")));
        // The row itself must also name the choice.
        assertTrue(settle(() -> shown(current(activity), "PC(win)") != null));
    }

    @Test
    public void settingsRowsAreALineEachWithASwitchOnlyForOnOffSettingsAndRadioMenusHaveNoCheckBoxes() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        home(activity, activity.getString(R.string.网页设置));
        // The settings home must show no Switch at all.
        assertEquals(0, shownCount(current(activity), android.widget.Switch.class));
        open(activity, activity.getString(R.string.个性化设置), activity.getString(R.string.主题));
        // 主题 shows its value beside or under its name, a line high, without a switch.
        android.view.View row = shown(current(activity), activity.getString(R.string.主题));
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        // The row, climbed to as the RecyclerView's direct child so it is measured whole, must be
        // under 240 pixels high.
        assertTrue(row.getHeight() < 240);
        assertEquals(0, shownCount(row, android.widget.Switch.class));
        // The theme's value 系统 must show inside the same row.
        assertTrue(shown(row, "系统") != null);
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(current(activity), activity.getString(R.string.夜间模式));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暗黑模式") != null));
        // The dialog opened by 夜间模式, recognised by its 暗黑模式 choice, must hold no CheckBox.
        assertEquals(0, shownCount(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.CheckBox.class));
    }

    @Test
    public void clearingTheCacheFromTheSettingsDeletesTheCachedFiles() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        // The cache folder is created if needed, and createNewFile fails the test if the file
        // already existed.
        java.io.File cached = new java.io.File(cn.obsavan.apps.data.AppData.INSTANCE.getCacheDir(), "page.bin");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        home(activity, activity.getString(R.string.清理缓存));
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(current(activity), activity.getString(R.string.清理缓存));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.cache) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.cache)).setChecked(true);
        // The cache box was checked before enter, so the clean covers cached files.
        dialog.findViewById(R.id.enter).performClick();
        // The test passes only once the file placed above has been deleted.
        assertTrue(settle(() -> !cached.exists()));
    }
}
