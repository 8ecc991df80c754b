package floatcore;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import floatconfig.FloatConfig;

/**
 * Stand-in for EasyFloat's float window (EasyFloat is served by no registry here): the config's
 * layout in its own window above the app, at the config's offset.
 */
public class FloatWindow {
    public final Context context;
    public final FloatConfig config;
    public DragHelper dragHelper;
    public WindowManager manager;
    public WindowManager.LayoutParams params;
    public View view;

    public FloatWindow(Context context, FloatConfig config) {
        this.context = context;
        this.config = config;
    }

    public void prepare() {
        manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // EasyFloat shows a CURRENT_ACTIVITY float inside the activity without overlay permission.
        // This stub ignores showPattern and always uses a system overlay window, so every pattern
        // needs that permission. The config's animator is not played either.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = config.widthMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = config.heightMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = config.offsetX;
        params.y = config.offsetY;
        view = LayoutInflater.from(context).inflate(config.layoutId, null);
        if (dragHelper != null) view.setOnTouchListener(dragHelper.listenerFor(this));
        if (config.layoutListener != null) config.layoutListener.onReady(view);
    }

    public void attach() {
        manager.addView(view, params);
        if (config.logger != null) {
            config.logger.onShow(true, null, view);
            config.logger.onAttach(view);
        }
    }

    public void setVisible(boolean visible) {
        if (view == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        config.isShowing = visible;
    }

    public void remove() {
        config.isShowing = false;
        if (view != null && view.getParent() != null) manager.removeView(view);
        if (config.logger != null) {
            config.logger.onDetach(view);
            config.logger.dismiss();
        }
    }
}
