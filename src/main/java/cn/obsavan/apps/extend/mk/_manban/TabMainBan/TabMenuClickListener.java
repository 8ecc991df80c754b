package cn.obsavan.apps.extend.mk._manban.TabMainBan;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.jusou.R;
import cn.obsavan.page.fv.FvExtendShop;
import cn.obsavan.theme.def.so2.FpSoB;

/**
 * type picks the action. Only 0, 1 and 2 have their own case, and every other value, THEME's 3
 * included, falls to the default.
 */
public final class TabMenuClickListener implements View.OnClickListener {
    public static final TabMenuClickListener EXTEND_SHOP = new TabMenuClickListener(1);
    public static final TabMenuClickListener HELP = new TabMenuClickListener(0);
    public static final TabMenuClickListener SEARCH = new TabMenuClickListener(2);
    public static final TabMenuClickListener THEME = new TabMenuClickListener(3);
    public final int type;

    public TabMenuClickListener(int i) {
        this.type = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DiaUtils.showMessage(App.getStringRes(R.string.help_tablayout_child_view));
                break;
            case 1:
                FvExtendShop.showHelp(view);
                break;
            case 2:
                Mg.INSTANCE.open(":\u641c\u7d22\u8bbe\u7f6e");
                break;
            default:
                FpSoB.onHelpClick(view);
                break;
        }
    }
}
