/*
 * Click listener chosen by an int code; every code, including the shared DEBUG instance's 1,
 * leaves onClick without doing anything.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav;

import android.view.View;


public final class NavClickListener2 implements View.OnClickListener {
    public static final NavClickListener2 DEBUG = new NavClickListener2(1);

    public final int type;

    public NavClickListener2(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 1:
                // the debug view's title does nothing on a click
                return;
        }
    }
}
