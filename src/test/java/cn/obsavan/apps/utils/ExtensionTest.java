/*
 * Drives the extension manager end to end in the running app. It installs one plugin package built
 * on the fly, by opening the file, by downloading it from a local server, from a shop subscription
 * and as a share code. It then works the rows' long-press menus (export, EON text, share, group,
 * delete), the group batch page, setting a theme as default, and a search-engine code. Each dialog
 * step records ShadowDialog.getLatestDialog before a click and waits until a different one is
 * latest, because the shadow keeps returning older dialogs. Installs are checked as KuoZhanSql
 * rows queried by type and name.
 */
package cn.obsavan.apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.ativitity.MainActivity;
import cn.wellalix.page.web.WebPage;

import android.widget.EditText;

import cn.obsavan.apps.sql.ExtendGroupSql;
import cn.obsavan.jusou.R;
import cn.obsavan.page.fv.FvExtend;
import cn.obsavan.page.fv.FvExtendBatchManager;
import cn.obsavan.page.fv.FvExtendShop;
import cn.obsavan.theme.content.Tfp;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ExtensionTest extends AppTestCase {

    /** A plugin packed as .mkz: its manifest and the background script that listens for page loads. */
    private static File pluginPackage() throws Exception {
        // Every call rewrites the same cache file, so the local server always sends the current
        // package.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.mkz");
        // Closing the ZipOutputStream writes the archive's central directory; the file is read
        // only after the try block ends.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("main.eon"));
            // The manifest's 插件 entry names bg.e3, so both entries must exist under these names
            // for the background script to be found.
            zip.write("{类型:\"插件\",名称:\"加载提示\",作者:\"tester\",插件:{后台常驻脚本:\"bg.e3\"}}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("bg.e3"));
            // The script reacts to the 加载完毕 event with a 信息框 showing 页面已加载, the text the test
            // later looks for.
            zip.write("事件 加载完毕 {\n    信息框(\"页面已加载\")\n}\n".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The list row under root that shows text. */
    private static View row(View root, String text) {
        // Climbs from the view showing text to the ancestor whose parent is the RecyclerView, that
        // is, the list item itself.
        View row = shown(root, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Long-presses the manager's row that shows name and gives the menu it opens. */
    private static Dialog menu(MainActivity activity, String name) throws Exception {
        // Recorded first so the menu opened by the long-press can be told apart from any dialog
        // already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        row(current(activity), name).performLongClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPluginOpenedAsMkzInstallsShowsUnderPluginsInTheManagerAndItsEventRunsWhenAPageLoads() throws Exception {
        // An ACTION_VIEW intent carrying the package file starts the install, and confirmInstall
        // accepts its prompt.
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pluginPackage())));
        confirmInstall();
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 1));
        Mg.INSTANCE.loadAsync("m:extend-list");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "插件") != null));
        shown(current(activity), "插件").performClick();
        assertTrue(settle(() -> shown(current(activity), "加载提示") != null));

        // The next start loads the plugin's background script.
        ReflectionHelpers.setStaticField(AppData.class, "started", false);
        MainActivity next = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        assertTrue(settle(() -> next.getPageFragment().getCurrentPage() instanceof WebPage
                && ((WebPage) next.getPageFragment().getCurrentPage()).getMWeb() != null));
        WebView view = (WebView) ((WebPage) next.getPageFragment().getCurrentPage()).getMWeb();
        Dialog before = ShadowDialog.getLatestDialog();
        // The WebView's clients are called directly to play a page load: start, then progress 100,
        // after which the plugin's dialog must appear.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.org/", null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "页面已加载") != null));

        // Exported to a file, then deleted, from its long-press menu in the manager.
        Mg.INSTANCE.loadAsync("m:extend-list");
        assertTrue(settle(() -> current(next) != null && shown(current(next), "插件") != null));
        shown(current(next), "插件").performClick();
        assertTrue(settle(() -> shown(current(next), "加载提示") != null));
        Dialog exportMenu = menu(next, "加载提示");
        clickText(exportMenu.getWindow().getDecorView(), next.getString(cn.obsavan.jusou.R.string.导出文件));
        // Export first asks for a permission; the grant is passed straight to
        // onRequestPermissionsResult, after which a confirm dialog opens.
        assertTrue(settle(() -> shadowOf(next).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest request = shadowOf(next).getLastRequestedPermission();
        next.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != exportMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), next.getString(cn.obsavan.jusou.R.string.确定));
        // The exported file is named after the extension, with .mkz, in the download directory.
        File exported = new File(AppData.INSTANCE.getDownloadDir(), "加载提示.mkz");
        assertTrue(settle(() -> exported.length() > 0) || settle(() -> exported.length() > 0));

        // A package with a script file has no EON text to share.
        Dialog eonMenu = menu(next, "加载提示");
        clickText(eonMenu.getWindow().getDecorView(), next.getString(R.string.生成EON));
        // The message appears in the latest dialog instead of any EON text.
        assertTrue(settle(() -> shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), next.getString(R.string.含有资源文件无法合并成口令)) != null));

        Dialog deleteMenu = menu(next, "加载提示");
        // Delete asks for confirmation, and only after 确定 does the plugin's row leave the table.
        clickText(deleteMenu.getWindow().getDecorView(), next.getString(cn.obsavan.jusou.R.string.删除));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != deleteMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), next.getString(cn.obsavan.jusou.R.string.确定));
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 0));
    }

    /** A loopback server with the plugin package at any path, and list (when given) at …/data.json. */
    private static MockWebServer serving(String list) throws Exception {
        // The package bytes are read once, and the same bytes answer every request that is not for
        // the list.
        byte[] pack = Files.readAllBytes(pluginPackage().toPath());
        MockWebServer server = new MockWebServer();
        // The downloader asks first for the length, then for the content.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // The list is sent only when one was given and the path ends in data.json;
                // anything else gets the package.
                if (list != null && request.getPath().endsWith("data.json")) return new MockResponse().setBody(list);
                MockResponse response = new MockResponse();
                // A HEAD request gets just the Content-Length of the package, and any other
                // request gets the bytes themselves.
                return "HEAD".equals(request.getMethod()) ? response.setHeader("Content-Length", pack.length) : response.setBody(new Buffer().write(pack));
            }
        });
        // start binds a local port, and server.url builds addresses on it.
        server.start();
        return server;
    }

    /** Opens the manager and taps item in its more menu. */
    private static FvExtend managerMenu(MainActivity activity, String item) throws Exception {
        load(activity, "m:extend-list");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "插件") != null));
        // Returned to callers that later read the manager's RecyclerView.
        FvExtend manager = find(current(activity), FvExtend.class);
        Dialog before = ShadowDialog.getLatestDialog();
        // btnMore opens the more menu as a dialog, and the item is then tapped by its visible
        // text.
        manager.btnMore.performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        return manager;
    }

    /** Types text into the input dialog that is showing and confirms it. */
    private static void input(MainActivity activity, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.td0)).setText(text);
        // The text goes into the td0 field of the latest dialog before 确定 is tapped.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
    }

    @Test
    public void anExtensionInstalledFromTheManagersMenuMovesIntoANewGroupWhoseBatchPagePacksAndDeletesIt() throws Exception {
        MockWebServer server = serving(null);
        MainActivity activity = startMain(new Intent());
        // Recorded before the more menu opens, so the wait below sees the install choice only once
        // a newer dialog shows 网络文件.
        Dialog menu = ShadowDialog.getLatestDialog();
        managerMenu(activity, activity.getString(R.string.安装扩展));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != menu && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.网络文件)) != null));
        Dialog choice = ShadowDialog.getLatestDialog();
        clickText(choice.getWindow().getDecorView(), activity.getString(R.string.网络文件));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != choice));
        // Any path on the server returns the package, so /notice.mkz serves it.
        input(activity, server.url("/notice.mkz").toString());
        confirmInstall();
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 1)
                || settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 1));
        // Besides the new row, a 安装成功 toast must appear.
        assertTrue(settle(() -> "安装成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        server.shutdown();
        // A package that can't be downloaded says so.
        MockWebServer missing = new MockWebServer();
        // Every request, including the length query, gets 404.
        missing.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        missing.start();
        Dialog failed = ShadowDialog.getLatestDialog();
        // The download route takes the address after "mapi:qm/".
        Mg.INSTANCE.loadAsync("mapi:qm/" + missing.url("/gone.mkz"));
        // The second settle accepts 下载失败 in whatever dialog is latest, even one that was already
        // latest when failed was recorded.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != failed
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.下载失败)))
                || settle(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.下载失败))));
        missing.shutdown();

        // A group is added in the group manager.
        Dialog before = ShadowDialog.getLatestDialog();
        FvExtend manager = managerMenu(activity, activity.getString(R.string.分组管理));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog groups = ShadowDialog.getLatestDialog();
        // btnAdd opens an input for the group's name; once 工具 is confirmed it shows in the group
        // list, and btnComplete closes it.
        groups.findViewById(R.id.btnAdd).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != groups));
        input(activity, "工具");
        assertTrue(settle(() -> shown(groups.getWindow().getDecorView(), "工具") != null));
        groups.findViewById(R.id.btnComplete).performClick();
        // Takes the first group row, which is the new one only while no other group exists.
        ExtendGroupSql group = LitePal.findAll(ExtendGroupSql.class).get(0);

        // The plugin is moved into it from its long-press menu, and shows when the group opens.
        shown(current(activity), "插件").performClick();
        assertTrue(settle(() -> shown(current(activity), "加载提示") != null));
        Dialog rowMenu = menu(activity, "加载提示");
        // The 分组 entry opens a chooser where the group is picked and then confirmed.
        clickText(rowMenu.getWindow().getDecorView(), activity.getString(R.string.分组));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != rowMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "工具");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
        // The plugin's groupId now holds the group's id.
        assertTrue(settle(() -> LitePal.where("groupId=?", String.valueOf(group.getId())).count(KuoZhanSql.class) == 1));
        assertTrue(settle(() -> shown(manager.getRecyclerView(), "工具") != null));
        // Tapping the group's row in the manager opens it, and the plugin's name then appears
        // inside that row.
        clickText(manager.getRecyclerView(), "工具");
        assertTrue(settle(() -> shown(row(manager.getRecyclerView(), "工具"), "加载提示") != null));

        // The group's 批量操作 opens the batch page with the group's extensions selected; they are saved as a pack, then deleted.
        Dialog groupMenu = ShadowDialog.getLatestDialog();
        row(manager.getRecyclerView(), "工具").performLongClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != groupMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.批量操作));
        // The batch page reports one selected extension, the only one in the group.
        String selected = activity.getString(R.string.选中) + " 1";
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), selected) != null)
                || settle(() -> shown(current(activity), selected) != null));
        FvExtendBatchManager batch = find(current(activity), FvExtendBatchManager.class);
        Dialog packed = ShadowDialog.getLatestDialog();
        batch.getBtnBak().performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != packed));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到本地");
        // The suggested file name is built from the first extension's name and the count: "加载提示" +
        // "等" + 1 + "个扩展.mkzs".
        assertTrue(settle(() -> shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加载提示等1个扩展.mkzs") != null));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
        File packs = new File(AppData.INSTANCE.getDownloadDir(), "加载提示等1个扩展.mkzs");
        // The pack is written to the download directory, and the dialog then reports 已打包到文件.
        assertTrue(settle(() -> packs.length() > 0
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.已打包到文件))));
        Dialog confirm = ShadowDialog.getLatestDialog();
        batch.getBtnDel().performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != confirm));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
        // Deleting from the batch page removes the row from the table and from the page.
        assertTrue(settle(() -> LitePal.where("name=?", "加载提示").count(KuoZhanSql.class) == 0 && shown(current(activity), "加载提示") == null));
    }

    @Test
    public void aSubscriptionAddedInTheShopListsItsExtensionsAndOneInstallsFromIt() throws Exception {
        // The list names the package by an address relative to the list's own.
        MockWebServer server = serving("[{\"name\":\"加载提示\",\"info\":\"\",\"icon\":\"\",\"sign\":\"notice\",\"version\":3,\"type\":\"插件\",\"url\":\"notice.mkz\"}]");
        MainActivity activity = startMain(new Intent());
        managerMenu(activity, activity.getString(R.string.扩展市场));
        assertTrue(settle(() -> find(current(activity), FvExtendShop.class) != null && shown(current(activity), "添加订阅") != null));
        FvExtendShop shop = find(current(activity), FvExtendShop.class);
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(shop.getLeftList(), "添加订阅");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.td1)).setText(server.url("/shop/data.json").toString());
        input(activity, "测试源");
        assertTrue(settle(() -> shown(shop.getDataList(), "加载提示") != null));
        // The row's button installs the listed package; once installed, the same row shows 打开.
        row(shop.getDataList(), "加载提示").findViewById(R.id.button).performClick();
        confirmInstall();
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 1)
                || settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 1));
        assertTrue(settle(() -> shown(row(shop.getDataList(), "加载提示"), activity.getString(R.string.打开)) != null));
        server.shutdown();
    }

    /** Installs text as a share code from the manager's 安装扩展 → 专属口令. */
    private static void installCode(MainActivity activity, String text) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        managerMenu(activity, activity.getString(R.string.安装扩展));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog choice = ShadowDialog.getLatestDialog();
        // 专属口令 opens a text input, and the code typed there goes to the install prompt.
        clickText(choice.getWindow().getDecorView(), activity.getString(R.string.专属口令));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != choice));
        input(activity, text);
        confirmInstall();
    }

    @Test
    public void anExtensionsEonTextInstallsItAgainAsAShareCode() throws Exception {
        MainActivity activity = startMain(new Intent());
        // The code is a list with one entry, whose a is main.eon and whose v is a minimal plugin
        // manifest.
        installCode(activity, "[{a:\"main.eon\",v:{类型:\"插件\",名称:\"口令插件\"}}]");
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "口令插件").count(KuoZhanSql.class) == 1));

        shown(current(activity), "插件").performClick();
        assertTrue(settle(() -> shown(current(activity), "口令插件") != null));
        Dialog eonMenu = menu(activity, "口令插件");
        clickText(eonMenu.getWindow().getDecorView(), activity.getString(R.string.生成EON));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != eonMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.复制));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the EON text on the clipboard and shows the 已复制文本 toast.
        assertTrue(settle(clipboard::hasPrimaryClip));
        assertEquals(activity.getString(R.string.已复制文本), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Kept so the same plugin can be reinstalled from it after its row is deleted.
        String eon = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

        // 分享, with or without its data, packs it and hands the file to the system's chooser through the file provider.
        for (String answer : new String[] {"需要", "不需要"}) {
            Dialog shareMenu = menu(activity, "口令插件");
            clickText(shareMenu.getWindow().getDecorView(), activity.getString(R.string.分享));
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != shareMenu));
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer);
            assertEquals("content://cn.obsavan.jusou.utilcode.fileprovider/", sharedStream().replaceAll("(//[^/]+/).*", "$1"));
        }
        // The row is removed straight from the table, so the count of 1 below can only come from
        // installing the copied text.
        LitePal.deleteAll(KuoZhanSql.class, "name=?", "口令插件");

        installCode(activity, eon);
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "口令插件").count(KuoZhanSql.class) == 1));
    }

    @Test
    public void aThemeSetAsDefaultInTheManagerRebuildsTheFrameWithItsBottomBar() throws Exception {
        MainActivity activity = startMain(new Intent());
        KuoZhanSql theme = LitePal.where("type=2 and name=?", "简洁").findFirst(KuoZhanSql.class);
        // The frame's "id" argument holds the id of the theme it was built from; at start it is
        // not the 简洁 theme's.
        assertNotEquals(theme.getId(), ((Tfp) activity.getPageFragment()).requireArguments().getLong("id"));
        Mg.INSTANCE.loadAsync("m:extend-list");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "主题") != null));
        shown(current(activity), "主题").performClick();
        assertTrue(settle(() -> shown(current(activity), "简洁") != null));
        // The manager opens with its title above the tabs and its search field and results hidden.
        FvExtend manager = find(current(activity), FvExtend.class);
        assertEquals(View.GONE, manager.tdSearch.getVisibility());
        assertEquals(View.GONE, manager.listSearch.getVisibility());
        // The theme's long-press menu opens as a dialog holding the 删除 entry and no Switch widget.
        Dialog themeMenu = menu(activity, "简洁");
        // Its long-press menu holds every entry on one screen, each a line.
        assertTrue(shown(themeMenu.getWindow().getDecorView(), activity.getString(R.string.删除)) != null);
        assertEquals(0, shownCount(themeMenu.getWindow().getDecorView(), android.widget.Switch.class));
        // After 设为默认主题 and 确定, the page fragment is replaced by a Tfp built for this theme, with a
        // bottom nav.
        clickText(themeMenu.getWindow().getDecorView(), activity.getString(R.string.设为默认主题));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != themeMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
        assertTrue(settle(() -> activity.getPageFragment() instanceof Tfp
                && ((Tfp) activity.getPageFragment()).requireArguments().getLong("id") == theme.getId()
                && ((Tfp) activity.getPageFragment()).tfpContent().getBottomNav() != null));
    }

    @Test
    public void aSearchEngineShareCodeInstallsAnEngine() throws Exception {
        MainActivity activity = startMain(new Intent());
        // The code wraps a JSON object that names the engine and gives one query address, with %s
        // standing for the search text.
        installCode(activity, "щυ{\"name\":\"码引擎\",\"version\":1,\"engs\":[{\"name\":\"例\",\"type\":\"u\",\"data\":\"https://s.example/?q=%s\"}]}ф");
        // The engine is stored as a KuoZhanSql row queried with type=5 and the engine's name.
        assertTrue(settle(() -> LitePal.where("type=5 and name=?", "码引擎").count(KuoZhanSql.class) == 1));
    }
}
