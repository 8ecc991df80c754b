/*
 * Two end-to-end tests of ad blocking. The first installs the blocking plugin from its prompt,
 * imports a rule file by URL from a MockWebServer, and checks the list row and stored rule count.
 * It then loads a page and checks request interception, element hiding (the bridge's rules run
 * through the real page script in Rhino) and the record dialog. The second installs a list through
 * a mapi:ad/ address, updates it, deletes its only rule in the file editor and checks that the
 * re-imported list blocks nothing. Every dialog step keeps the latest dialog and waits for a
 * different one, since ShadowDialog exposes only the newest.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNavSearch;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.obsavan.page.idia.DvAdBlockRecord;
import cn.obsavan.apps.luyou.ad.AdManager;
import cn.wellalix.page.web.WebKt;
import cn.wellalix.page.web.WebPage;
import cn.wellalix.page.web.c.WebMx;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdBlockTest extends AppTestCase {

    @Test
    public void aRuleFileImportedByUrlBlocksMatchingRequestsAndTheRecordShowsThem() throws Exception {
        MockWebServer server = new MockWebServer();
        // A comment line followed by three rules: one request-blocking rule and two element-hiding
        // rules; the comment line is not counted, which is where "(3)" comes from later.
        server.enqueue(new MockResponse().setBody("! test rules\n||ads.example.net^\nnews.example.org##.promo-strip\nexample.org##.side-ad\n"));
        server.start();
        try {
            MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
            Dialog before = ShadowDialog.getLatestDialog();
            // This route is expected to raise the install prompt, which the next line waits for.
            Mg.INSTANCE.loadAsync("m:set-ad");
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.安装));
            assertTrue(settle(() -> page(activity) != null));
            AdFilterPage filter = page(activity);
            // 安装 installs the plugin's record and turns blocking on, so the prompt does not return.
            assertTrue(AppConfigUtils.INSTANCE.getExtraFlag() && AppConfigUtils.INSTANCE.getAdBlockEnabled());
            // The plugin record is looked up by type 4 and its sign value exactly as written.
            assertNotNull(LitePal.where("type=4 and sign=?", "ADBLOCKZZIIOOADBLOCK").findFirst(KuoZhanSql.class));

            Dialog none = ShadowDialog.getLatestDialog();
            filter.getBtn1().performClick();
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != none));
            Dialog menu = ShadowDialog.getLatestDialog();
            clickText(menu.getWindow().getDecorView(), activity.getString(R.string.导入规则文件));
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != menu));
            Dialog source = ShadowDialog.getLatestDialog();
            clickText(source.getWindow().getDecorView(), activity.getString(R.string.网络文件));
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != source));
            Dialog input = ShadowDialog.getLatestDialog();
            // The address ends in /rules.txt; that last segment becomes the row's name below.
            find(input.getWindow().getDecorView(), EditText.class).setText(server.url("/rules.txt").toString());
            clickText(input.getWindow().getDecorView(), activity.getString(R.string.确定));
            // The rows fill on worker threads, again once the file is imported, then with its rule count.
            assertTrue(settle(() -> filter.getListView().getList().size() == 5 && filter.getListView().getList().get(4).getName().equals("rules.txt (3)")));
            assertTrue(settle(() -> shown(filter, "rules.txt (3)") != null));
            // get(0) is taken to be the imported file; the check fails if another AdSql row comes
            // first.
            assertTrue(settle(() -> org.litepal.LitePal.findAll(cn.obsavan.apps.sql.AdSql.class).get(0).getSize() == 3));

            Mg.INSTANCE.loadAsync("https://news.example.org/");
            assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() instanceof WebPage
                    && ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb() != null
                    && "https://news.example.org/".equals(shadowOf((WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb()).getLastLoadedUrl())));
            WebPage web = (WebPage) activity.getPageFragment().getCurrentPage();
            WebView view = (WebView) web.getMWeb();
            WebViewClient client = shadowOf(view).getWebViewClient();
            // Robolectric's WebView loads nothing and never calls onPageStarted itself, so the
            // page start is reported by hand before requests are intercepted.
            client.onPageStarted(view, "https://news.example.org/", null);
            // A non-null response means the request is blocked; null lets the WebView load it
            // normally.
            assertNotNull(client.shouldInterceptRequest(view, request("https://ads.example.net/banner.js")));
            assertNull(client.shouldInterceptRequest(view, request("https://news.example.org/app.js")));
            // The page's bridge hands it the hiding rules of its host and its domain, and the page script hides each.
            WebMx bridge = (WebMx) shadowOf(view).getJavascriptInterface("mbrowser");
            assertTrue(settle(() -> !((WebKt) web.getMWeb()).getWebData().getAdRuleText().isEmpty()));
            String hidden = hideElements(bridge.getAdblockElement());
            // Both hiding rules must apply: the one for the exact host and the one for its parent
            // domain.
            assertTrue(hidden, hidden.contains(".promo-strip{display:none !important}") && hidden.contains(".side-ad{display:none !important}"));
            // A host that matches neither rule gets an empty result.
            assertTrue(AdManager.INSTANCE.findMatchingRules("https://other.example.com/").isEmpty());

            QvNavSearch search = find(activity.getPageFragment().getView(), QvNavSearch.class);
            // The page's blocked list must hold the intercepted request before ttAd is tapped;
            // otherwise the record would open with nothing to show.
            assertTrue(settle(() -> web.getAdblockList() != null && !web.getAdblockList().isEmpty()));
            search.ttAd.performClick();
            assertTrue(settle(() -> record(activity) != null && record(activity).getView() != null
                    && shown(record(activity).getView(), "https://ads.example.net/banner.js") != null));
        } finally {
            // The flag set during install is cleared so it does not carry into other tests using
            // the same config.
            AppConfigUtils.INSTANCE.setExtraFlag(false);
            server.shutdown();
        }
    }

    @Test
    public void aRuleListAddressInstallsUnderItsNameUpdatesAndAnEditedListIsImportedAgain() throws Exception {
        MockWebServer server = new MockWebServer();
        // The dispatcher answers every request with the same one-rule body, so both the install
        // and the later update can fetch it; an enqueued response would serve only one request.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody("||ads.example.net^\n");
            }
        });
        server.start();
        try {
            MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
            String url = server.url("/easy.txt").toString();
            Dialog before = ShadowDialog.getLatestDialog();
            Mg.INSTANCE.loadAsync("mapi:ad/" + url);
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
            Dialog form = ShadowDialog.getLatestDialog();
            clickText(form.getWindow().getDecorView(), activity.getString(R.string.确定));
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != form
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.安装规则成功))));
            // The stored row is found by upurl, the address the list was installed from; a single
            // rule gives size 1.
            AdSql sql = LitePal.where("upurl=?", url).findFirst(AdSql.class);
            assertEquals(1, sql.getSize());

            // The same address again offers to update it, and says how that went.
            Dialog done = ShadowDialog.getLatestDialog();
            Mg.INSTANCE.loadAsync("mapi:ad/" + url);
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != done));
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
            // The same toast check is polled twice through ||, which gives a late toast a second
            // wait before the assertion fails.
            assertTrue(settle(() -> activity.getString(R.string.更新拦截规则成功).equals(String.valueOf(ShadowToast.getTextOfLatestToast())))
                    || settle(() -> activity.getString(R.string.更新拦截规则成功).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

            // Its rule deleted in the file editor, the list is imported again and blocks nothing.
            Dialog editorDialog = ShadowDialog.getLatestDialog();
            // The editor route takes the stored row's id.
            Mg.INSTANCE.loadAsync(":set-ad-file/" + sql.getId());
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != editorDialog
                    && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "||ads.example.net^") != null));
            FvSetADFile editor = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FvSetADFile.class);
            Dialog rowMenu = ShadowDialog.getLatestDialog();
            // Tapping the rule's text opens its row menu, whose R.string.删除 entry leads to a
            // confirmation.
            clickText(editor, "||ads.example.net^");
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != rowMenu));
            Dialog confirm = ShadowDialog.getLatestDialog();
            clickText(confirm.getWindow().getDecorView(), activity.getString(R.string.删除));
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != confirm));
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
            // Once the edited list is imported again it holds zero rules, so findRuleFor has
            // nothing to match and returns null.
            assertTrue(settle(() -> LitePal.find(AdSql.class, sql.getId()).getSize() == 0));
            assertNull(AdManager.INSTANCE.findRuleFor("https://ads.example.net/a.js", "https://news.example.org/"));
        } finally {
            server.shutdown();
        }
    }

    /** Runs the page script's webmx_hideElement with the bridge answering rules; the style text it adds. */
    private static String hideElements(String rules) throws Exception {
        // A Rhino context is tied to the current thread, so it is exited in finally even when
        // evaluation throws.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret scripts instead of compiling them to classes.
            cx.setOptimizationLevel(-1);
            org.mozilla.javascript.Scriptable scope = cx.initStandardObjects();
            org.mozilla.javascript.ScriptableObject.putProperty(scope, "rules", rules);
            // Fakes only what the script touches: window.mbrowser hands back the rules, and
            // head.appendChild appends each element's textContent to added, so the result is all
            // the style text the script inserts.
            cx.evaluateString(scope, "var added = ''; var window = {mbrowser: {getAdblockElement: function () { return rules; }}};"
                    + "var document = {createElement: function () { return {}; }, head: {appendChild: function (s) { added += s.textContent; }}};", "page", 1, null);
            // The real asset is read from a path relative to the working directory, so the test
            // must run from the module root.
            cx.evaluateString(scope, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/js/mbrowser.js")), "UTF-8"), "mbrowser.js", 1, null);
            return String.valueOf(cx.evaluateString(scope, "webmx_hideElement(); added", "page", 1, null));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * Finds the AdFilterPage inside the current page's view; it returns null while there is no
     * page or view yet, so settle conditions can poll it.
     */
    private static AdFilterPage page(MainActivity activity) {
        View root = activity.getPageFragment().getCurrentPage() == null ? null : activity.getPageFragment().getCurrentPage().getView();
        return root == null ? null : find(root, AdFilterPage.class);
    }

    private static DvAdBlockRecord record(MainActivity activity) {
        return find(activity.getSupportFragmentManager(), DvAdBlockRecord.class);
    }
}
