package top.defaults.colorpicker;

/**
 * Stand-in for the colour picker library's observer (the library is served by no registry here).
 */
public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
