package floatcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import floatconfig.FloatConfig;

/**
 * Stand-in for EasyFloat's drag handling (EasyFloat is served by no registry here): while the
 * config allows dragging, the window follows the finger, and the callbacks hear each move and the
 * drag's end.
 */
public class DragHelper {
    private final FloatConfig config;
    private float lastX;
    private float lastY;
    private boolean moved;

    public DragHelper(Context context, FloatConfig config) {
        this.config = config;
    }

    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener listenerFor(FloatWindow window) {
        return (v, event) -> {
            if (config.logger != null) config.logger.onTouch(v, event);
            if (!config.dragEnable) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    moved = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    if (!moved && Math.abs(dx) < 8 && Math.abs(dy) < 8) return false;
                    moved = true;
                    // EasyFloat keeps the window within the screen and can snap it to a side when
                    // the drag ends. This stub only adds the raw finger movement, so the window
                    // can be dragged off screen.
                    window.params.x += (int) dx;
                    window.params.y += (int) dy;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    window.manager.updateViewLayout(window.view, window.params);
                    if (config.logger != null) config.logger.onMove(v, event);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (moved && config.logger != null) config.logger.onDragEnd(v);
                    return moved;
                default:
                    return false;
            }
        };
    }
}
