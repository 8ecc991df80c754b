package cn.obsavan.apps.extend.mk._zhuti.nav;

import android.view.View;

import cn.obsavan.page.fv.FvE3DebugView;

import common.StateHolder;

public final class NavClickListener2 implements View.OnClickListener {
    public static final NavClickListener2 SEARCH = new NavClickListener2(0);
    public static final NavClickListener2 DEBUG = new NavClickListener2(1);
    public static final NavClickListener2 DEFAULT = new NavClickListener2(2);

    public final int type;

    public NavClickListener2(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                QvNav.onSearchClick(view);
                return;
            case 1: {
                // only reads the static field
                int debugValue = FvE3DebugView.ZERO;
                return;
            }
            default: {
                // only reads the static field
                int flag = StateHolder.flag;
                return;
            }
        }
    }
}
