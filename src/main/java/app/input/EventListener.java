package app.input;

import android.view.MotionEvent;

// Input dispatch: simple callback interface for motion events
public interface EventListener {
    /**
     * ThrottledEventSource calls this for each event it does not drop.
     */
    void onEvent(MotionEvent ev);
}
