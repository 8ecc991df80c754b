/*
 * A View that draws one rectangle from its left edge, sized as the progress share of its width.
 * setProgress clamps the value and switches visibility, and onDraw picks a solid colour or a
 * gradient depending on whether setColor or setColors was called last. The WebProgress getter and
 * setter behave exactly like the plain progress ones.
 */
package cn.obsavan.page.ivue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin page-load bar: its filled share follows the progress (0 to 100), in one colour or a
 * gradient between two; it is shown while loading and hidden once the load reaches 100.
 */
public class WebProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 100, the hidden state, to match the INVISIBLE set in the constructor.
     */
    private int progress = 100;
    private String color = "#4188d2";
    private int startColor;
    private int endColor;
    private boolean gradient;

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
        gradient = false;
        invalidate();
    }

    public void setColors(String start, String end) {
        startColor = Color.parseColor(start);
        endColor = Color.parseColor(end);
        gradient = true;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // 150 becomes 100 and hides the bar; -5 becomes 0 and shows an empty bar.
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(this.progress >= 100 ? INVISIBLE : VISIBLE);
        invalidate();
    }

    public int getWebProgress() {
        return progress;
    }

    public void setWebProgress(int progress) {
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 400 px wide view at progress 25 fills 100 px.
        float w = getWidth() * progress / 100f;
        if (gradient) {
            // The gradient spans only the filled part, so the end colour always sits at the bar's
            // tip; the Math.max keeps its two end points apart at progress 0.
            paint.setShader(new LinearGradient(0, 0, Math.max(w, 1), 0, startColor, endColor, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            // setColor stores the string unparsed, so a malformed colour only throws here, at draw
            // time.
            paint.setColor(Color.parseColor(color));
        }
        canvas.drawRect(0, 0, w, getHeight(), paint);
    }
}
