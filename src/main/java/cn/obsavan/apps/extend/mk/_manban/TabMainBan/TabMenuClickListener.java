/*
 * Two shared click listeners act on a fixed type code: HELP shows a help text from string
 * resources through DiaUtils, and SEARCH passes a fixed path string to Mg.loadAsync.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.jusou.R;

/**
 * type picks the action: 0 shows the tab layout help, 2 opens the search settings.
 */
public final class TabMenuClickListener implements View.OnClickListener {
    public static final TabMenuClickListener HELP = new TabMenuClickListener(0);
    public static final TabMenuClickListener SEARCH = new TabMenuClickListener(2);
    public final int type;

    public TabMenuClickListener(int i) {
        this.type = i;
    }

    @Override
    public final void onClick(View view) {
        // Any other type, such as 1, makes a click do nothing.
        switch (this.type) {
            case 0:
                DiaUtils.INSTANCE.showText(App.Companion.getStringRes(R.string.help_tablayout_child_view));
                break;
            case 2:
                Mg.INSTANCE.loadAsync(":\u641c\u7d22\u8bbe\u7f6e");
                break;
        }
    }
}
