/*
 * Casts the single stored target for a handler chosen by type: TouchDismissDialog for
 * DiaUtils$mult$1$1, ListView for Widget$showUaSetupDialog$1, and a plain Dialog for Widget$6.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.UDialog;

public final class MultiDialogClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public MultiDialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DiaUtils$mult$1$1.onButtonClick((UDialog.TouchDismissDialog) this.target, view);
                return;
            case 1:
                Widget$showUaSetupDialog$1.onButtonClick((ListView) this.target, view);
                return;
            // Reached by every type other than 0 and 1.
            default:
                Widget$6.onButtonClick((Dialog) this.target, view);
                return;
        }
    }
}
