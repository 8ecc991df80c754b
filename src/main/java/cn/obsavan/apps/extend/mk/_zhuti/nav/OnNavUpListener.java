/*
 * Callback that receives a Page together with a background color and a text color.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav;

import cn.obsavan.theme.app.Page;

import org.jetbrains.annotations.NotNull;

public interface OnNavUpListener {
    void up(@NotNull Page page, int bgColor, int textColor);
}
