/*
 * Handles a DialogInterface button click by passing the callback, the dialog and the button value
 * to DiaUtils$text$3 for type 0, and to DiaUtils$textHtml$1 otherwise.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
public final class TextDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Function1 callback;

    public TextDialogClickListener(Function1 callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                DiaUtils$text$3.onDialogClick(this.callback, dialogInterface, which);
                return;
            default:
                DiaUtils$textHtml$1.onDialogClick(this.callback, dialogInterface, which);
                return;
        }
    }
}
