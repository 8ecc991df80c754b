/*
 * Checks the tools reached from a web page's menu sheet: the source view, the resource log and
 * page images, the page info, the reader and the translate sheet. openNewsPage loads a news
 * address with a cookie set, then calls the web view's callbacks by hand so the app records a
 * script and an image as loaded. Where a tool asks the page for its HTML, pageAnswersHtml waits
 * for the script call and feeds HTML back through the app's bridge. The activity and web fields
 * are set by openNewsPage and read by menu and pageAnswersHtml, so it runs first; the translate
 * test sets activity itself.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNav;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.obsavan.page.idia.FanyiDialog;
import cn.obsavan.theme.app.Fp;
import cn.obsavan.theme.def.BottomCaiDan;
import cn.wellalix.page.reader.ReaderPage;
import cn.wellalix.page.web.WebKt;
import cn.wellalix.page.web.WebPage;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/** The page tools, each opened on a web page that has loaded a script and an image. */
public class PageToolsTest extends AppTestCase {

    /**
     * The heading, the content paragraph and the image are what the source view and the reader are
     * checked for.
     */
    private static final String HTML = "<head><title>News</title></head><body><h1 class=\"title\">Rain today</h1>"
            + "<div class=\"content\"><p>It will rain in the afternoon.</p></div><img src=\"https://example.org/cloud.png\"></body>";

    private MainActivity activity;
    private WebPage web;

    private void openNewsPage() throws Exception {
        activity = startMain(new Intent(Intent.ACTION_MAIN));
        // The cookie is set for the page's own address so the page info can show it.
        CookieManager.getInstance().setCookie("https://example.org/news", "session=abc");
        Mg.INSTANCE.loadAsync("https://example.org/news");
        // The page is ready once the current page is a WebPage whose view last loaded the news
        // address.
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() instanceof WebPage
                && ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb() != null
                && "https://example.org/news".equals(shadowOf((WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb()).getLastLoadedUrl())));
        web = (WebPage) activity.getPageFragment().getCurrentPage();
        WebView view = (WebView) web.getMWeb();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Robolectric's WebView loads nothing, so the client's callbacks are called directly, as a
        // loading page would trigger them.
        client.onPageStarted(view, "https://example.org/news", null);
        // Each intercepted request is what the resource log later lists with its type:
        // text/javascript for app.js and image/png for cloud.png.
        client.shouldInterceptRequest(view, request("https://example.org/app.js"));
        client.shouldInterceptRequest(view, request("https://example.org/cloud.png"));
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        // The condition never holds, so this waits out the whole settle period to let work posted
        // by the callbacks run; its result is ignored.
        settle(() -> false);
    }

    /** Taps an entry of the nav bar's menu sheet. */
    private void menu(String entry) throws Exception {
        // The fifth child of the QvNav opens the BottomCaiDan sheet in the page fragment's child
        // manager, and the entry is tapped once the sheet shows it.
        Fp fp = activity.getPageFragment();
        find(fp.getView(), QvNav.class).getChildAt(4).performClick();
        assertTrue(settle(() -> find(fp.getChildFragmentManager(), BottomCaiDan.class) != null
                && shown(find(fp.getChildFragmentManager(), BottomCaiDan.class).getView(), entry) != null));
        clickText(find(fp.getChildFragmentManager(), BottomCaiDan.class).getView(), entry);
    }

    /** The page's part: it answers the browser's request for its html. */
    private void pageAnswersHtml() throws Exception {
        // The shadow WebView only records scripts, so the test waits until one naming htmlCallback
        // has been evaluated and then calls the callback itself.
        assertTrue(settle(() -> String.valueOf(shadowOf((WebView) web.getMWeb()).getLastEvaluatedJavascript()).contains("htmlCallback")));
        ((WebKt) web.getMWeb()).getWebData().getWebMx().htmlCallback(HTML);
    }

    @Test
    public void theSourceViewShowsThePagesHtml() throws Exception {
        openNewsPage();
        menu(activity.getString(R.string.查看源码));
        pageAnswersHtml();
        // FvWebCode's code must hold the heading from HTML, which shows the source came through
        // the callback.
        assertTrue(settle(() -> current(activity) != null && find(current(activity), FvWebCode.class) != null
                && find(current(activity), FvWebCode.class).getCODE().contains("Rain today")));
    }

    @Test
    public void theResourceLogAndTheImagesPageListWhatThePageLoaded() throws Exception {
        openNewsPage();
        menu(activity.getString(R.string.加载日记));
        // Both loads recorded by openNewsPage are listed as a type followed by the address.
        assertTrue(settle(() -> current(activity) != null && find(current(activity), FvLogcat.class) != null
                && shown(current(activity), "text/javascript https://example.org/app.js") != null
                && shown(current(activity), "image/png https://example.org/cloud.png") != null));
        // A filter tag shows its name, and choosing it keeps only its kind.
        ((View) shown(find(current(activity), cn.obsavan.page.ivue.listview.TagListView.class), activity.getString(R.string.图片)).getParent()).performClick();
        // The tag's text sits inside the tappable view, which is why its parent was clicked;
        // afterwards only the image line may remain.
        assertTrue(settle(() -> shown(current(activity), "text/javascript https://example.org/app.js") == null
                && shown(current(activity), "image/png https://example.org/cloud.png") != null));

        // The images page is opened by the page's sign and must list the image address logged
        // earlier.
        Mg.INSTANCE.loadAsync("m:" + activity.getString(R.string.页面图片) + "/" + web.getPAGE_SIGN());
        assertTrue(settle(() -> current(activity) != null && find(current(activity), Fv图片管理.class) != null
                && shown(current(activity), "https://example.org/cloud.png") != null));
    }

    @Test
    public void thePageInfoShowsItsAddressAndCookie() throws Exception {
        openNewsPage();
        menu(activity.getString(R.string.网站设置));
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), activity.getString(R.string.查看页面信息)) != null));
        clickText(current(activity), activity.getString(R.string.查看页面信息));
        // The info page must show both the address and the cookie set before loading.
        assertTrue(settle(() -> current(activity) != null && find(current(activity), FvPageInfo.class) != null
                && shown(current(activity), "https://example.org/news") != null && shown(current(activity), "session=abc") != null));
    }

    @Test
    public void theReaderShowsThePagesReadableText() throws Exception {
        openNewsPage();
        menu(activity.getString(R.string.阅读));
        pageAnswersHtml();
        // The reader takes the web page's place as the current page.
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() instanceof ReaderPage));
        ReaderPage reader = (ReaderPage) activity.getPageFragment().getCurrentPage();
        assertTrue(settle(() -> reader.getView() != null));
        WebView view = (WebView) reader.mWeb;
        // The reader's own WebView is given a finished progress by hand, as the news page's was.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertTrue(settle(() -> reader.getContent().contains("It will rain in the afternoon.")));

        // The reader script's getHttp fetches the address that its request options name.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("Chapter two"));
        server.start();
        try {
            // The bridge is read back under the name reader from the interfaces registered on the
            // shadow WebView.
            ReaderPage.WebMx2 bridge = (ReaderPage.WebMx2) shadowOf(view).getJavascriptInterface("reader");
            // The options are JSON with a url field, and the server's body must come back
            // unchanged.
            assertEquals("Chapter two", bridge.getHttp("{\"url\":\"" + server.url("/2") + "\"}"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void theTranslateSheetShowsWhatTheTranslationServiceAnswers() throws Exception {
        // The translation service can't be had here: a stand-in on loopback, reached as the
        // system's HTTP proxy, answers with the text marked by the target language.
        MockWebServer service = new MockWebServer();
        service.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests sent through a proxy carry the full URL in the request line, so its
                // second field is parsed for the host and query.
                HttpUrl url = HttpUrl.get(request.getRequestLine().split(" ")[1]);
                // Only the translation host is answered; anything else gets 404.
                if (!"api.fanyi.baidu.com".equals(url.host())) return new MockResponse().setResponseCode(404);
                String q = url.queryParameter("q");
                // The answer echoes q with the target language in brackets, so "good morning" sent
                // with to=en comes back as "[en] good morning".
                return new MockResponse().setBody("{\"from\":\"en\",\"to\":\"" + url.queryParameter("to")
                        + "\",\"trans_result\":[{\"src\":\"" + q + "\",\"dst\":\"[" + url.queryParameter("to") + "] " + q + "\"}]}");
            }
        });
        service.start();
        // These properties route plain HTTP through the local server, and they are cleared in
        // finally so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
        try {
            // No web page is needed: the translate entry is in the same menu, reached through the
            // activity set here.
            activity = startMain(new Intent(Intent.ACTION_MAIN));
            menu(activity.getString(R.string.翻译));
            assertTrue(settle(() -> find(activity.getSupportFragmentManager(), FanyiDialog.class) != null
                    && find(activity.getSupportFragmentManager(), FanyiDialog.class).getView() != null));
            View sheet = find(activity.getSupportFragmentManager(), FanyiDialog.class).getView();
            ((EditText) sheet.findViewById(R.id.td)).setText("good morning");
            // The target language picked in the sheet goes with the request.
            android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // yi2 opens the language list, picking 英文 there sets the target sent with the request,
            // and yi sends it.
            sheet.findViewById(R.id.yi2).performClick();
            assertTrue(settle(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before));
            clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "英文");
            sheet.findViewById(R.id.yi).performClick();
            // The second settle gives the answer one more waiting period before the test fails.
            assertTrue(settle(() -> "[en] good morning".contentEquals(((TextView) sheet.findViewById(R.id.result)).getText()))
                    || settle(() -> "[en] good morning".contentEquals(((TextView) sheet.findViewById(R.id.result)).getText())));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            service.shutdown();
        }
    }
}
