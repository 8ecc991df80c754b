package refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Stand-in for the pull-to-refresh layout library the pages were built on (served by no registry
 * here): androidx's SwipeRefreshLayout with the settings the pages make. Pull-up loading is only
 * recorded; nothing in the program listens for it.
 */
public class ContainerLayout extends SwipeRefreshLayout {
    private boolean pushRefreshEnabled;
    private boolean pushRefreshAutoLoad;
    private int initialPosition;

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPushRefreshEnabled() {
        return pushRefreshEnabled;
    }

    public void setPushRefreshEnabled(boolean enabled) {
        pushRefreshEnabled = enabled;
    }

    public boolean isPushRefreshAutoLoad() {
        return pushRefreshAutoLoad;
    }

    public void setPushRefreshAutoLoad(boolean autoLoad) {
        pushRefreshAutoLoad = autoLoad;
    }

    /** Where the spinner rests while refreshing, in px from the top. */
    public void setProgressViewOffset(int offset) {
        setProgressViewOffset(false, initialPosition, initialPosition + offset);
    }

    /** Where the spinner starts, in px from the top. */
    public void setInitialPosition(int position) {
        initialPosition = position;
    }

    /** Shows the pull-down spinner from now on. */
    public void showHeader() {
        setEnabled(true);
    }
}
