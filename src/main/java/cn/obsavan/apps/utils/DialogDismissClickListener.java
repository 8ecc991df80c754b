/*
 * Passes a click with the stored Dialog to Widget$showColorTools$1$3.onButtonClick for type 0, and
 * to Widget$4.onCancelClick otherwise.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int type;
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                Widget$showColorTools$1$3.onButtonClick(this.dialog, view);
                return;
            // Any non-zero type lands here, so an unexpected type still reaches a handler instead
            // of ignoring the click.
            default:
                Widget$4.onCancelClick(this.dialog, view);
                return;
        }
    }
}
