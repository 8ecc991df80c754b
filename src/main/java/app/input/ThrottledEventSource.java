package app.input;

import android.view.MotionEvent;

// Event pacing: drops events that arrive too soon after the last forwarded one
public class ThrottledEventSource {
    public int minIntervalMillis = 16; // ~60 FPS
    public long lastEventTime = 0;
    public EventListener listener;

    public ThrottledEventSource(EventListener l) {
        this.listener = l;
    }

    // Throttle input before dispatching
    public void forwardThrottled(MotionEvent ev) {
        if (listener == null) return;
        long now = System.currentTimeMillis();
        // A gap equal to the interval is dropped too: last forwarded at 1000, 1016 is dropped,
        // 1017 passes.
        if (now - lastEventTime <= minIntervalMillis) return; // drop
        lastEventTime = now;
        listener.onEvent(ev);
    }
}
