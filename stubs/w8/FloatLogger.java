package w8;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for EasyFloat's float window callbacks (EasyFloat is served by no registry here).
 * log reports a creation result or an error, as onShow.
 */
public interface FloatLogger {
    void onShow(boolean success, String message, View view);

    void onAttach(View view);

    void onDetach(View view);

    void dismiss();

    void onTouch(View view, MotionEvent event);

    void onMove(View view, MotionEvent event);

    void onDragEnd(View view);

    default void log(boolean success, String message, View view) {
        onShow(success, message, view);
    }
}
