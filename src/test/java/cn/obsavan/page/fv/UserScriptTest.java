/*
 * Tests for user scripts: installing one from an address served by MockWebServer, editing, saving
 * and listing it, and seeing it put only on pages its match pattern covers. They also check what
 * ExtendUtils.parseUserScriptHeader reads from a script header, and that a script package installs
 * its script. scriptsRunOn opens a page, drives its load events by hand and returns the file paths
 * in the WebPage's run list, which is how the tests see which scripts apply to a URL.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.WebScriptSql;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.wellalix.page.web.WebPage;
import cn.wellalix.page.web.c.WebScriptPutState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;

public class UserScriptTest extends AppTestCase {

    /**
     * A header that names the script Greeter and matches every page of example.org; the first test
     * expects this name and pattern to be read back into the editor.
     */
    private static final String SCRIPT = "// ==UserScript==\n// @name Greeter\n// @match https://example.org/*\n"
            + "// @run-at document-end\n// ==/UserScript==\ndocument.title = 'greeted';\n";

    private static <T extends View> T onPage(MainActivity activity, Class<T> type) {
        Object page = activity.getPageFragment().getCurrentPage();
        // Stays null while there is no current page or its view is not yet built, so onPage can be
        // polled before the page exists.
        View root = page == null ? null : activity.getPageFragment().getCurrentPage().getView();
        return root == null ? null : find(root, type);
    }

    /** Opens url in a new web page, runs its load to the end and gives the files of the user scripts put on it. */
    private static List<String> scriptsRunOn(MainActivity activity, String url) throws Exception {
        Mg.INSTANCE.loadAsync(url);
        // Requiring the new page's last loaded URL to equal url keeps a page left from an earlier
        // call from being taken for this one.
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() instanceof WebPage
                && ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb() != null
                && url.equals(shadowOf((WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb()).getLastLoadedUrl())));
        WebPage page = (WebPage) activity.getPageFragment().getCurrentPage();
        WebView view = (WebView) page.getMWeb();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Robolectric fires no page events, so load start and full progress are called here; the
        // run list read below is expected to be filled by them.
        client.onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        // The condition never holds and the result is ignored; the call only gives pending work
        // time to finish before the run list is read.
        settle(() -> false);
        List<String> files = new ArrayList<>();
        // With no run list the method returns an empty list, which the test compares with
        // Collections.emptyList().
        if (page.getRunScriptList() != null) {
            for (WebScriptPutState put : page.getRunScriptList()) files.add(put.getScript().getFilePath());
        }
        return files;
    }

    @Test
    public void aScriptInstalledFromItsAddressIsEditedSavedListedAndRunsOnlyOnMatchingPages() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response answers the install request; the mock server serves queued responses
        // in order whatever the path, so the file name in the URL is free.
        server.enqueue(new MockResponse().setBody(SCRIPT));
        server.start();
        try {
            MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
            Mg.INSTANCE.loadAsync("m:script");
            assertTrue(settle(() -> onPage(activity, WebScriptPage.class) != null));
            Dialog before = ShadowDialog.getLatestDialog();
            onPage(activity, WebScriptPage.class).getBtn1().performClick();
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
            Dialog menu = ShadowDialog.getLatestDialog();
            // 从网络安装 is the menu entry that asks for a script address in the next dialog.
            clickText(menu.getWindow().getDecorView(), "从网络安装");
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != menu));
            Dialog input = ShadowDialog.getLatestDialog();
            find(input.getWindow().getDecorView(), EditText.class).setText(server.url("/greeter.user.js").toString());
            clickText(input.getWindow().getDecorView(), activity.getString(R.string.确定));

            assertTrue(settle(() -> onPage(activity, FvScriptEdit.class) != null
                    && "Greeter".contentEquals(onPage(activity, FvScriptEdit.class).getEdName().getText())));
            FvScriptEdit editor = onPage(activity, FvScriptEdit.class);
            assertEquals("https://example.org/*", editor.getEdMatch().getText().toString().trim());
            // The editor starts with the downloaded code and the test replaces it before saving.
            editor.getViewCoder().setText("document.title = 'edited';", 1);
            editor.findViewById(R.id.btn1).performClick();
            // A count of one shows that saving wrote a single WebScriptSql row.
            assertTrue(settle(() -> LitePal.count(WebScriptSql.class) == 1));

            load(activity, "m:script");
            assertTrue(settle(() -> onPage(activity, WebScriptPage.class) != null
                    && shown(onPage(activity, WebScriptPage.class), "Greeter") != null));

            WebScriptSql saved = LitePal.findAll(WebScriptSql.class).get(0);
            // The saved file holds the edited code, not the body the server sent.
            assertEquals("document.title = 'edited';", new String(Files.readAllBytes(new File(saved.getFilePath()).toPath()), "UTF-8"));
            assertEquals(Collections.singletonList(saved.getFilePath()), scriptsRunOn(activity, "https://example.org/news"));
            assertEquals(Collections.emptyList(), scriptsRunOn(activity, "https://other.example.net/"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void theHeaderGivesTheScriptsFieldsAndTheBodyFollowsIt() {
        // The header repeats one @match line, mixes @match with @include and puts two spaces after
        // @name, so the assertions below check that values are trimmed, merged and kept once each.
        String code = "// ==UserScript==\n// @name  Tidy\n// @author me\n// @version 1.2\n// @run-at document-start\n"
                + "// @match https://a.example/*\n// @include https://b.example/*\n// @match https://a.example/*\n"
                + "// @require https://cdn.example/lib.js\n// @grant GM_xmlhttpRequest\n// @resource css https://cdn.example/x.css\n"
                + "// @updateURL https://a.example/tidy.user.js\n// ==/UserScript==\nrun();\n";
        List<Object> got = new ArrayList<>();
        // The parser hands its results to a Kotlin callback, which returns kotlin.Unit.INSTANCE;
        // the pair is collected in a list so the assertions can read it afterwards.
        ExtendUtils.INSTANCE.parseUserScriptHeader(code, (body, sql) -> {
            got.add(new Object[] {body, sql});
            return kotlin.Unit.INSTANCE;
        });
        String body = (String) ((Object[]) got.get(0))[0];
        WebScriptSql sql = (WebScriptSql) ((Object[]) got.get(0))[1];
        // The body is everything after the end mark, so it starts with the newline that followed
        // the mark.
        assertEquals("\nrun();\n", body);
        assertEquals("Tidy", sql.getName());
        assertEquals("me", sql.getAuthor());
        assertEquals("1.2", sql.getVersion());
        assertEquals("document-start", sql.getRunat());
        // Both @match and @include lines go into the match field, one pattern per line with a
        // trailing newline, and the repeated pattern appears only once.
        assertEquals("https://a.example/*\nhttps://b.example/*\n", sql.getMatch());
        assertEquals("https://cdn.example/lib.js\n", sql.getRequire());
        assertEquals("GM_xmlhttpRequest\n", sql.getYyapi());
        // A @resource line is stored as its name, an equals sign and its URL.
        assertEquals("css=https://cdn.example/x.css\n", sql.getResource());
        // updateURL holds one value, so it gets no trailing newline.
        assertEquals("https://a.example/tidy.user.js", sql.getUpdataUrl());

        // Without the end mark the whole text is the body, and a script without a name has no name.
        got.clear();
        ExtendUtils.INSTANCE.parseUserScriptHeader("alert(1);", (b, s) -> {
            got.add(new Object[] {b, s});
            return kotlin.Unit.INSTANCE;
        });
        assertEquals("alert(1);", ((Object[]) got.get(0))[0]);
        assertEquals("", ((WebScriptSql) ((Object[]) got.get(0))[1]).getName());
    }

    @Test
    public void aScriptPackageAsksBeforeItInstallsItsScript() throws Exception {
        // The package's main.eon names a.js as the injected script and gives its address pattern;
        // the file saved for the script must hold a.js's text.
        cn.obsavan.page.LightSiteTest.install(
                "main.eon", "{类型:\"网页脚本\",名称:\"包脚本\",作者:\"tester\",网页脚本:{注入脚本:\"a.js\",作用地址:\"https://example.org/*\"}}",
                "a.js", "document.title = 'pack';");
        assertTrue(settle(() -> LitePal.where("name=?", "包脚本").count(WebScriptSql.class) == 1));
        WebScriptSql saved = LitePal.where("name=?", "包脚本").findFirst(WebScriptSql.class);
        assertEquals("document.title = 'pack';", new String(Files.readAllBytes(new File(saved.getFilePath()).toPath()), "UTF-8"));
    }
}
