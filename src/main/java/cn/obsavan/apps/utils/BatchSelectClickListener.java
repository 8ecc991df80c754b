/*
 * Sends a click to a cancel handler: DiaUtils$listBatchSelectEditer$1$4 for type 0, and
 * Widget$showMulSelList$1$3 for any other type.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.utils.UDialog;

public final class BatchSelectClickListener implements View.OnClickListener {
    public final int type;
    public final Object dialog;

    public BatchSelectClickListener(Dialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DiaUtils$listBatchSelectEditer$1$4.onCancelClick((Dialog) this.dialog, view);
                return;
            // Non-zero types need the dialog to be a UDialog.TouchDismissDialog, or the cast
            // throws.
            default:
                Widget$showMulSelList$1$3.onCancelClick((UDialog.TouchDismissDialog) this.dialog, view);
                return;
        }
    }
}
