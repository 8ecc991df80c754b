package floatcore;

import java.util.HashMap;

/**
 * Stand-in for EasyFloat's float window registry (EasyFloat is served by no registry here): the
 * shown float windows by tag.
 */
public final class FloatManager {
    public static final HashMap<String, FloatWindow> windows = new HashMap<>();

    private FloatManager() {
    }

    public static FloatWindow getFloat(String tag) {
        return windows.get(tag == null ? "default" : tag);
    }

    /** needShow is kept for the callers' form: a shown window is always made visible. */
    public static void setFloatVisible(boolean visible, String tag, boolean needShow) {
        FloatWindow window = getFloat(tag);
        if (window != null) window.setVisible(visible);
    }

    public static void dismiss(String tag) {
        FloatWindow window = windows.remove(tag == null ? "default" : tag);
        if (window != null) window.remove();
    }
}
