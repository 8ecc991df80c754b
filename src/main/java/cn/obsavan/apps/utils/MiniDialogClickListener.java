/*
 * Sends a click to DiaUtils$miniList$1 with the dialog cast to UDialog for type 0, and otherwise
 * to ExtendUtils$installWebScript$1$1$2$1 with it cast to Dialog.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.utils.UDialog;

public final class MiniDialogClickListener implements View.OnClickListener {
    public final int type;
    public final Object dialog;

    /**
     * Takes the dialog as Object because the two routes need different types; a mismatch only
     * shows when clicked, as ClassCastException.
     */
    public MiniDialogClickListener(Object dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DiaUtils$miniList$1.onButtonClick((UDialog) this.dialog, view);
                return;
            default:
                ExtendUtils$installWebScript$1$1$2$1.onButtonClick((Dialog) this.dialog, view);
                return;
        }
    }
}
