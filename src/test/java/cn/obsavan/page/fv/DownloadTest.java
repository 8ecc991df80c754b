package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.DownloadSql;
import cn.obsavan.ativitity.MainActivity;
import cn.wellalix.page.web.WebPage;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.litepal.LitePal;

public class DownloadTest extends AppTestCase {

    private static View current(MainActivity activity) {
        return activity.getPageFragment().getCurrentPage() == null ? null : activity.getPageFragment().getCurrentPage().getView();
    }

    @Test
    public void aFileHandedOffByAWebPageDownloadsAndShowsInTheDownloadPage() throws Exception {
        MockWebServer server = new MockWebServer();
        // The downloader asks once to learn the length and again for the content.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                MockResponse response = new MockResponse().setHeader("Content-Type", "application/zip");
                return "HEAD".equals(request.getMethod()) ? response.setHeader("Content-Length", 20) : response.setBody("zip-bytes-0123456789");
            }
        });
        server.start();
        try {
            String url = server.url("/files/report.zip").toString();
            MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
            WebView web = (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
            shadowOf(web).getDownloadListener().onDownloadStart(url, "test-agent", null, "application/zip", 20);

            File file = new File(AppData.INSTANCE.getDownloadDir(), "report.zip");
            assertTrue(settle(() -> file.length() == 20) || settle(() -> file.length() == 20));
            assertTrue(settle(() -> LitePal.findAll(DownloadSql.class).get(0).getState() == 8));
            assertEquals("zip-bytes-0123456789", new String(java.nio.file.Files.readAllBytes(file.toPath())));

            Mg.INSTANCE.loadAsync("m:download");
            assertTrue(settle(() -> !(activity.getPageFragment().getCurrentPage() instanceof WebPage) && current(activity) != null
                    && shown(current(activity), "report.zip") != null));
        } finally {
            server.shutdown();
        }
    }
}
