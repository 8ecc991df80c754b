/*
 * Holds app-wide color ints in static fields that are filled once, when the class is first
 * initialized. Eight come from fixed hex strings through parseColor, and three come from color
 * resources through App.Companion.getColor.
 */
package cn.obsavan.apps.extend.e3.app;

import android.graphics.Color;

import cn.obsavan.apps.App;
import cn.obsavan.jusou.R;

import org.jetbrains.annotations.NotNull;

public final class ColorPalette {
    public static int primaryColor;
    public static int accentColor;
    public static int nameColor;
    public static int linkColor;
    public static int tagColor;
    public static int warnColor;
    public static int infoColor;
    public static int errorColor;
    public static int dangerColor;
    public static int msgColor;
    public static int selectColor;

    static {
        primaryColor = parseColor("#0031B4");
        accentColor = parseColor("#009688");
        App.Companion companion = App.Companion;
        nameColor = companion.getColor(R.color.name);
        linkColor = parseColor("#0087C5");
        tagColor = parseColor("#C44193");
        warnColor = parseColor("#FF7F24");
        infoColor = parseColor("#3385ff");
        errorColor = parseColor("#dd001b");
        dangerColor = parseColor("#B00020");
        msgColor = companion.getColor(R.color.msg);
        selectColor = companion.getColor(R.color.select);
    }

    /**
     * Color.parseColor takes #RRGGBB or #AARRGGBB and throws IllegalArgumentException on other
     * input; if that happens inside the static block, class initialization fails.
     */
    public static final int parseColor(@NotNull String color) {
        return Color.parseColor(color);
    }
}
