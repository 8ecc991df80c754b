/*
 * Type 0 passes the target uncast to Widget$showUaSetupDialog$1$4.onButtonClick; any other type
 * casts it to TouchDismissDialog for Widget$3.onCancelClick.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.utils.UDialog;

public final class UaClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public UaClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // No cast on this route, so here the target may be any object the handler accepts.
                Widget$showUaSetupDialog$1$4.onButtonClick(this.target, view);
                return;
            default:
                Widget$3.onCancelClick((UDialog.TouchDismissDialog) this.target, view);
                return;
        }
    }
}
