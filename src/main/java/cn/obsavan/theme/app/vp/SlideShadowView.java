/*
 * Draws the shadow for a sliding page. setPosition stores the slide offset and redraws. draw
 * paints a black dimming layer that deepens as the offset grows, then a 10dp gradient strip ending
 * where the page's left edge sits.
 */
package cn.obsavan.theme.app.vp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import cn.obsavan.utils.DimenUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import cn.obsavan.toolutils.ViewUtils;

public class SlideShadowView extends View {
    public float position;
    public GradientDrawable shadowDrawable;
    public int screenWidth;
    public int shadowHeight;
    public int shadowWidth;

    public SlideShadowView(Context context) {
        super(context);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x66000000, 0x00000000 });
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        screenWidth = ScreenUtils.getScreenWidth();
        // Casting getContext() requires an Activity context; the shadow's height is the screen
        // height plus the status bar.
        shadowHeight = ScreenUtils.getScreenHeight()+ ImmersionBar.getStatusBarHeight((Activity) getContext());
        shadowWidth = ViewUtils.dpToPx(10);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int left = screenWidth - (int) (Math.abs(position) * screenWidth) - shadowWidth;

        // Example with screenWidth 1080, shadowWidth 30 and position 0.5: left is 510, alp is 52,
        // hex is 34, so the colour is #34000000. When alp is under 16 it gives one hex digit, the
        // parse fails, and color stays 0, so no dimming is drawn.
        int alp = Math.round((int) ((float) (screenWidth - left) / screenWidth * 100.0F) * 100 * 1.0F / 100.0F);
        String hex = Integer.toHexString(alp);
        int color = 0;
        try {
            color = Color.parseColor("#" + hex + "000000");
        }catch (Exception ignored){}
        canvas.drawColor(color);

        shadowDrawable.setBounds(left, 0, left + shadowWidth, shadowHeight);
        shadowDrawable.draw(canvas);
    }

    public void setPosition(float offset) {
        position = offset;
        invalidate();
    }
}
