/*
 * Covers the QR scanning path from both ends: ScanActivity decoding a picked image into a result,
 * and MainActivity starting the scanner from the home page and acting on what comes back. Code 11
 * carries the scan both ways, and the text under the result key is opened as a web page when it is
 * a URL and searched when it is plain text.
 */
package cn.obsavan.ativitity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.webkit.WebView;

import cn.obsavan.AppTestCase;
import cn.obsavan.page.HomePage;
import cn.obsavan.theme.app.Page;
import cn.wellalix.page.web.WebPage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestCase {

    private static final String URL = "https://example.org/scanned";

    @Test
    public void aPickedQrImageIsDecodedAndHandedBack() throws Exception {
        // The URL is encoded as a 240 by 240 QR matrix and drawn pixel by pixel, set cells black
        // and the rest white, so the decoder gets a real PNG image to read.
        BitMatrix matrix = new QRCodeWriter().encode(URL, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        // The picked file arrives as a one-entry path list under extra_result_selection_path, with
        // request code 1 and RESULT_OK.
        scan.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        assertTrue(scan.isFinishing());
        // Decoding counts as done only if the activity finishes with result code 11 and the
        // encoded URL under result.
        assertEquals(11, shadowOf(scan).getResultCode());
        assertEquals(URL, shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void theHomeScanButtonStartsTheScannerAndAScannedUrlOpens() throws Exception {
        MainActivity main = startMain(new Intent(Intent.ACTION_MAIN));
        ((HomePage) main.getPageFragment().getCurrentPage()).btnScan.performClick();
        // The host's part: the user grants the camera permission the page asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request code and permissions come from the recorded request, so the grant answers
        // exactly what the page asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(settle(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 11 is the one the result handed back below answers.
        assertEquals(11, started.requestCode);
        // Hands back the scanner's answer directly, with 11 as both request and result code, as
        // ScanActivity finishes.
        main.onActivityResult(11, 11, new Intent().putExtra("result", URL));
        // A URL result must end in a web page whose WebView last loaded exactly that URL.
        assertTrue(settle(() -> main.getPageFragment().getCurrentPage() instanceof WebPage
                && URL.equals(shadowOf((WebView) ((WebPage) main.getPageFragment().getCurrentPage()).getMWeb()).getLastLoadedUrl())));
    }

    @Test
    public void scannedPlainTextIsSearched() throws Exception {
        MainActivity main = startMain(new Intent(Intent.ACTION_MAIN));
        main.onActivityResult(11, 11, new Intent().putExtra("result", "qrtext"));
        assertTrue(settle(() -> {
            Page page = main.getPageFragment().getCurrentPage();
            // Plain text passes either as the page's keyword or inside its address, so either way
            // of searching for qrtext is accepted.
            return "qrtext".equals(page.getPAGE_KEYWORD()) || page.getPAGE_URL().contains("qrtext");
        }));
    }
}
