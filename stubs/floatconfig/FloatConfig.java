package floatconfig;

import android.view.View;

import com.lzf.easyfloat.enums.ShowPattern;

import w8.FloatLogger;

/**
 * Stand-in for EasyFloat's float window settings (EasyFloat is served by no registry here): the
 * layout, its tag, where and how it shows, and its callbacks.
 */
public class FloatConfig {
    public String tag;
    public int layoutId;
    public LayoutReadyListener layoutListener;
    public ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
    public boolean dragEnable = true;
    public boolean widthMatch;
    public boolean heightMatch;
    public int offsetX;
    public int offsetY;
    public Object animator;
    public boolean isShowing;
    public FloatLogger logger;

    /** Gets the float's inflated layout once, before it is shown. */
    public interface LayoutReadyListener {
        void onReady(View view);
    }
}
