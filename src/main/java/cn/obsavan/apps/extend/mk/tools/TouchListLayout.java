/*
 * A LinearLayout that holds two float coordinates, downX and downY, behind plain getters and
 * setters; nothing in this class assigns them itself.
 */
package cn.obsavan.apps.extend.mk.tools;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import cn.obsavan.apps.extend.mk.MkListener;
import cn.obsavan.page.ivue.listview.ListView;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"ViewConstructor"})
public final class TouchListLayout extends LinearLayout {

    // Public and also wrapped by getDownX and setDownX, so both routes read and change the same
    // value, which starts at 0.
    public float downX;

    // Same as downX: public, wrapped by accessors, and 0 until set.
    public float downY;

    @NotNull
    public final MkListener getListener() {
        return null;
    }

    @NotNull
    public final ListView getListView() {
        return null;
    }

    public final float getDownX() {
        return this.downX;
    }

    public final float getDownY() {
        return this.downY;
    }

    public final void setDownX(float downX) {
        this.downX = downX;
    }

    public final void setDownY(float downY) {
        this.downY = downY;
    }

    protected TouchListLayout() {
        super(null);
    }
}
