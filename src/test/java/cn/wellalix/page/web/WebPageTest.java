/*
 * Tests WebPage through Robolectric's shadow WebView. An ACTION_VIEW intent loads its URL, and an
 * onPageFinished call records a HistorySql row for it. The WebMx object registered as "mbrowser"
 * opens a URL in the page. A long press on a link opens a dialog whose 页内查找 entry gives the page a
 * text search view.
 */
package cn.wellalix.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.sql.HistorySql;
import cn.obsavan.ativitity.MainActivity;
import cn.wellalix.page.web.c.WebMx;
import cn.obsavan.jusou.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends AppTestCase {

    private static final String URL = "https://example.org/";

    private static WebView currentWeb(MainActivity activity) {
        // The cast holds only while the current page is a WebPage, which each test ensures by
        // starting from an ACTION_VIEW intent.
        return (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
    }

    @Test
    public void loadsTheUrlAndRecordsAHistoryRowWhenItFinishes() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        WebView web = currentWeb(activity);
        // The load is checked at once, without settle, so it must have been issued by the time
        // startMain returns.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertTrue(settle(() -> LitePal.where("url=?", URL).findFirst(HistorySql.class) != null));
    }

    @Test
    public void theJsBridgeOpensAUrl() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        // The bridge is taken by the name it was registered under on the WebView.
        WebMx bridge = (WebMx) shadowOf(currentWeb(activity)).getJavascriptInterface("mbrowser");
        bridge.openUrl("https://example.org/next");
        // currentWeb is read again on each check, so the condition follows whichever WebPage is
        // current when the URL appears.
        assertTrue(settle(() -> "https://example.org/next".equals(shadowOf(currentWeb(activity)).getLastLoadedUrl())));
    }

    @Test
    public void longPressOnALinkOffersFindInPage() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        WebPage page = (WebPage) activity.getPageFragment().getCurrentPage();
        WebView web = (WebView) page.getMWeb();
        // The shadow reports a link under the finger, so the page's long-press listener treats the
        // press as one on a link.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, URL + "a"));
        Dialog consent = ShadowDialog.getLatestDialog();
        // The host's part: the touch system hands the long press to the page's listener.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != consent));
        // The 页内查找 entry is clicked in the dialog the long press opened.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.页内查找));
        assertTrue(settle(() -> page.getMTextSearceView() != null));
    }
}
