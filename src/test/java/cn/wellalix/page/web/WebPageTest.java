package cn.wellalix.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.sql.HistorySql;
import cn.obsavan.ativitity.MainActivity;
import cn.wellalix.page.web.c.WebMx;

import org.junit.Test;
import org.litepal.LitePal;

public class WebPageTest extends AppTestCase {

    private static final String URL = "https://example.org/";

    private static WebView currentWeb(MainActivity activity) {
        return (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
    }

    @Test
    public void loadsTheUrlAndRecordsAHistoryRowWhenItFinishes() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        WebView web = currentWeb(activity);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertTrue(settle(() -> LitePal.where("url=?", URL).findFirst(HistorySql.class) != null));
    }

    @Test
    public void theJsBridgeOpensAUrl() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        WebMx bridge = (WebMx) shadowOf(currentWeb(activity)).getJavascriptInterface("mbrowser");
        bridge.openUrl("https://example.org/next");
        assertTrue(settle(() -> "https://example.org/next".equals(shadowOf(currentWeb(activity)).getLastLoadedUrl())));
    }
}
