/*
 * Passes a click and the stored UDialog.TouchDismissDialog to one of three handlers picked by
 * type.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.utils.UDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final int type;
    public final UDialog.TouchDismissDialog dialog;

    public DialogClickListener(UDialog.TouchDismissDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DataUtils$selBookmarkFolder$1$4.onCancelClick(this.dialog, view);
                return;
            case 1:
                DiaUtils$sel_tag$1$1.onButtonClick(this.dialog, view);
                return;
            // Types 0 and 1 have fixed handlers; this default catches every other value, negative
            // ones included.
            default:
                Widget$showSelList$1$3.onCancelClick(this.dialog, view);
                return;
        }
    }
}
