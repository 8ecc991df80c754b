package com.ailiwean.core.view.style1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ailiwean.core.e_2;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import t2.h_2;

/**
 * Stand-in for the NBZxing scanner view (the library is served by no registry here). The camera
 * is a device and is not driven: the view only says so. Scanning a saved image does the real work
 * with ZXing and reports it through resultBackFile (null when no code is found).
 */
public abstract class NBZxingView extends FrameLayout {

    public NBZxingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextView tips = new TextView(context);
        tips.setGravity(Gravity.CENTER);
        tips.setText("camera preview unavailable");
        addView(tips, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public abstract void resultBack(e_2 content);

    public abstract void resultBackFile(h_2 content);

    /** The camera follows the activity's lifecycle in the library; here there is no camera. */
    public void synchLifeStart(Activity activity) {
    }

    public void parseFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            resultBackFile(null);
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
            resultBackFile(new h_2(text));
        } catch (Exception e) {
            resultBackFile(null);
        }
    }

    public void onDestroy() {
    }
}
