package cn.obsavan.apps.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.mkz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("main.eon"));
            zip.write("{类型:\"插件\",名称:\"加载提示\",作者:\"tester\",插件:{后台常驻脚本:\"bg.e3\"}}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("bg.e3"));
            zip.write("事件 加载完毕 {\n    信息框(\"页面已加载\")\n}\n".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Long-presses the manager's row that shows name and gives the menu it opens. */
    private static Dialog menu(MainActivity activity, String name) throws Exception {
        View row = shown(current(activity), name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        Dialog before = ShadowDialog.getLatestDialog();
        row.performLongClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPluginOpenedAsMkzInstallsShowsUnderPluginsInTheManagerAndItsEventRunsWhenAPageLoads() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pluginPackage())));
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
        assertTrue(settle(() -> shadowOf(next).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest request = shadowOf(next).getLastRequestedPermission();
        next.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != exportMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), next.getString(cn.obsavan.jusou.R.string.确定));
        File exported = new File(AppData.INSTANCE.getDownloadDir(), "加载提示.mkz");
        assertTrue(settle(() -> exported.length() > 0) || settle(() -> exported.length() > 0));

        Dialog deleteMenu = menu(next, "加载提示");
        clickText(deleteMenu.getWindow().getDecorView(), next.getString(cn.obsavan.jusou.R.string.删除));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != deleteMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), next.getString(cn.obsavan.jusou.R.string.确定));
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 0));
    }

    /** Opens the manager and taps item in its more menu. */
    private static FvExtend managerMenu(MainActivity activity, String item) throws Exception {
        Mg.INSTANCE.loadAsync("m:extend-list");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "插件") != null));
        FvExtend manager = find(current(activity), FvExtend.class);
        Dialog before = ShadowDialog.getLatestDialog();
        manager.btnMore.performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        return manager;
    }

    /** Types text into the input dialog that is showing and confirms it. */
    private static void input(MainActivity activity, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.td0)).setText(text);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
    }

    @Test
    public void anExtensionInstalledFromTheManagersMenuMovesIntoANewGroupAndShowsThere() throws Exception {
        MockWebServer server = new MockWebServer();
        byte[] pack = Files.readAllBytes(pluginPackage().toPath());
        // The downloader asks first for the length, then for the content.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                MockResponse response = new MockResponse();
                return "HEAD".equals(request.getMethod()) ? response.setHeader("Content-Length", pack.length) : response.setBody(new Buffer().write(pack));
            }
        });
        server.start();
        MainActivity activity = startMain(new Intent());
        Dialog menu = ShadowDialog.getLatestDialog();
        managerMenu(activity, activity.getString(R.string.安装扩展));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != menu && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.网络文件)) != null));
        Dialog choice = ShadowDialog.getLatestDialog();
        clickText(choice.getWindow().getDecorView(), activity.getString(R.string.网络文件));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != choice));
        input(activity, server.url("/notice.mkz").toString());
        assertTrue(settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 1)
                || settle(() -> LitePal.where("type=4 and name=?", "加载提示").count(KuoZhanSql.class) == 1));
        server.shutdown();

        // A group is added in the group manager.
        Dialog before = ShadowDialog.getLatestDialog();
        FvExtend manager = managerMenu(activity, activity.getString(R.string.分组管理));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog groups = ShadowDialog.getLatestDialog();
        groups.findViewById(R.id.btnAdd).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != groups));
        input(activity, "工具");
        assertTrue(settle(() -> shown(groups.getWindow().getDecorView(), "工具") != null));
        groups.findViewById(R.id.btnComplete).performClick();
        ExtendGroupSql group = LitePal.findAll(ExtendGroupSql.class).get(0);

        // The plugin is moved into it from its long-press menu, and shows when the group opens.
        shown(current(activity), "插件").performClick();
        assertTrue(settle(() -> shown(current(activity), "加载提示") != null));
        Dialog rowMenu = menu(activity, "加载提示");
        clickText(rowMenu.getWindow().getDecorView(), activity.getString(R.string.分组));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != rowMenu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "工具");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
        assertTrue(settle(() -> LitePal.where("groupId=?", String.valueOf(group.getId())).count(KuoZhanSql.class) == 1));
        assertTrue(settle(() -> shown(manager.getRecyclerView(), "工具") != null));
        clickText(manager.getRecyclerView(), "工具");
        assertTrue(settle(() -> {
            View row = shown(manager.getRecyclerView(), "工具");
            while (row.getParent() != manager.getRecyclerView()) row = (View) row.getParent();
            return shown(row, "加载提示") != null;
        }));
    }
}
