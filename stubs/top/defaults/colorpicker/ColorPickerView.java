package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the colour picker library's view (the library is served by no registry here): one
 * slider per channel (alpha, red, green, blue) instead of a colour wheel. Observers hear every
 * change, with fromUser true when a slider was dragged.
 */
public class ColorPickerView extends LinearLayout {
    private final SeekBar[] bars = new SeekBar[4];
    private final List<ColorObserver> observers = new ArrayList<>();
    private boolean settingColor;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int[] tints = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress(255);
            bar.setProgressTintList(android.content.res.ColorStateList.valueOf(tints[i]));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!settingColor) notifyObservers(fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bars[i] = bar;
            addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    public int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    public void setInitialColor(int color) {
        settingColor = true;
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        settingColor = false;
        notifyObservers(false);
    }

    /** Without alpha the alpha slider is hidden and colours are opaque. */
    public void setEnabledAlpha(boolean enabled) {
        bars[0].setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) bars[0].setProgress(255);
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
        observer.onColor(getColor(), false, true);
    }

    private void notifyObservers(boolean fromUser) {
        int color = getColor();
        for (ColorObserver o : observers) o.onColor(color, fromUser, true);
    }
}
