/*
 * Drives the app's downloader from a web page's download listener against a local MockWebServer
 * and checks the files it writes. The first test downloads a plain file, checks its bytes and its
 * DownloadSql state, then opens it from the download page and shares it. The second serves an HLS
 * playlist whose two segments are AES-128 encrypted under different keys and checks that the
 * decrypted segments end up joined in one file. Downloads is a minimal content provider that keeps
 * the "media" authority's files in one private folder, and BackupTest relies on it too.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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

    @Test
    public void aFileHandedOffByAWebPageDownloadsAndShowsInTheDownloadPage() throws Exception {
        MockWebServer server = new MockWebServer();
        // The downloader asks once to learn the length and again for the content.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                MockResponse response = new MockResponse().setHeader("Content-Type", "application/zip");
                // HEAD gets only headers with a length of 20; any other request gets the 20-byte
                // body "zip-bytes-0123456789", so both agree with the length of 20 passed to
                // onDownloadStart.
                return "HEAD".equals(request.getMethod()) ? response.setHeader("Content-Length", 20) : response.setBody("zip-bytes-0123456789");
            }
        });
        server.start();
        try {
            String url = server.url("/files/report.zip").toString();
            MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
            // The view is taken from the current WebPage so the test can reach the download
            // listener the app set on it.
            WebView web = (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
            // Calling the listener directly hands the URL to the downloader the way a page's
            // download link would.
            shadowOf(web).getDownloadListener().onDownloadStart(url, "test-agent", null, "application/zip", 20);

            File file = new File(AppData.INSTANCE.getDownloadDir(), "report.zip");
            // The second settle gives the download one more waiting period before the test fails.
            assertTrue(settle(() -> file.length() == 20) || settle(() -> file.length() == 20));
            // The first DownloadSql row read back must reach state 8 once the file is complete.
            assertTrue(settle(() -> LitePal.findAll(DownloadSql.class).get(0).getState() == 8));
            assertEquals("zip-bytes-0123456789", new String(java.nio.file.Files.readAllBytes(file.toPath())));

            Mg.INSTANCE.loadAsync("m:download");
            // The download page counts as shown once the current page is no longer the WebPage and
            // lists report.zip.
            assertTrue(settle(() -> !(activity.getPageFragment().getCurrentPage() instanceof WebPage) && current(activity) != null
                    && shown(current(activity), "report.zip") != null));
            // A finished download's 分享 hands its file to the system's chooser through the file provider.
            clickText(current(activity), "report.zip");
            assertTrue(settle(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(cn.obsavan.jusou.R.string.分享)) != null));
            clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(cn.obsavan.jusou.R.string.分享));
            // The shared stream must be a content address under the app's file provider authority,
            // not a file path.
            assertTrue(sharedStream().startsWith("content://cn.obsavan.jusou.utilcode.fileprovider/"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * AES in CBC mode under an IV of sixteen zero bytes, matching the IV attribute the playlist
     * gives both segments; a 14-byte text such as "first segment|" pads to one 16-byte block.
     */
    private static byte[] encrypt(String text, byte[] key) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.IvParameterSpec(new byte[16]));
        return cipher.doFinal(text.getBytes());
    }

    @Test
    public void anEncryptedPlaylistOfTwoSegmentsIsJoinedIntoOneFile() throws Exception {
        // The key turns between the segments, and the second key is binary, as key files are.
        byte[] binaryKey = new byte[16];
        // Bytes run from 0x80 at i = 0 to 0x80 + 15 * 7 = 0xE9 at i = 15, all with the high bit
        // set, so the key can't pass through a text decoding unchanged; the cast stores 0x80 as
        // -128.
        for (int i = 0; i < 16; i++) binaryKey[i] = (byte) (0x80 + i * 7);
        // The first key is the 16 ASCII bytes of "0123456789abcdef", the same bytes key.bin
        // serves.
        okio.Buffer first = new okio.Buffer().write(encrypt("first segment|", "0123456789abcdef".getBytes()));
        okio.Buffer second = new okio.Buffer().write(encrypt("second segment", binaryKey));
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // Paths sit under /v/ because the playlist names its keys and segments by relative
                // URIs.
                switch (request.getPath()) {
                    case "/v/index.m3u8":
                        // Each #EXT-X-KEY applies to the segments after it, so s0.ts is read with
                        // key.bin and s1.ts with key2.bin.
                        return new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x00000000000000000000000000000000\n"
                                + "#EXTINF:10,\ns0.ts\n"
                                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key2.bin\",IV=0x00000000000000000000000000000000\n"
                                + "#EXTINF:10,\ns1.ts\n#EXT-X-ENDLIST\n");
                    case "/v/key.bin": return new MockResponse().setBody("0123456789abcdef");
                    case "/v/key2.bin": return new MockResponse().setBody(new okio.Buffer().write(binaryKey));
                    // Reading a Buffer consumes it, so each response gets a clone and the original
                    // stays whole for any repeated request.
                    case "/v/s0.ts": return new MockResponse().setBody(first.clone());
                    case "/v/s1.ts": return new MockResponse().setBody(second.clone());
                    // Any other path is answered with 404.
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        try {
            // The provider must exist before the download starts, since the joined file is looked
            // for in Downloads.dir.
            org.robolectric.Robolectric.buildContentProvider(Downloads.class).create("media");
            MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
            WebView web = (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
            shadowOf(web).getDownloadListener().onDownloadStart(server.url("/v/index.m3u8").toString(), "agent", null, "application/vnd.apple.mpegurl", 0);
            // The joined file keeps the playlist's name, index.m3u8.
            File joined = new File(Downloads.dir, "index.m3u8");
            assertTrue(settle(() -> joined.length() > 0) || settle(() -> joined.length() > 0));
            assertTrue(settle(() -> LitePal.findAll(DownloadSql.class).get(0).getState() == 8));
            // The decrypted segments are joined in playlist order with nothing between them.
            assertEquals("first segment|second segment", new String(java.nio.file.Files.readAllBytes(joined.toPath())));
        } finally {
            server.shutdown();
        }
    }

    /** The host's part: the system's Downloads collection, kept as files in one folder. */
    public static class Downloads extends android.content.ContentProvider {
        /**
         * Static so the tests can find the folder; only onCreate sets it, so it stays null until a
         * Downloads instance is created.
         */
        static File dir;

        @Override public boolean onCreate() {
            dir = getContext().getDir("media", 0);
            return true;
        }

        @Override public Uri insert(Uri uri, android.content.ContentValues values) {
            // The returned address ends in the DISPLAY_NAME given, which openFile later takes as
            // the file name; nothing is stored.
            return Uri.withAppendedPath(uri, values.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file is looked up by the address's last segment alone, so two addresses ending
            // in the same name open the same file.
            return android.os.ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Queries, types, deletes and updates are not served: they return null or zero.
         */
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
