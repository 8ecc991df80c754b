/*
 * Dialog button listener that passes its callback, the dialog and the button index to one of two
 * DiaUtils handlers, chosen by what.
 */
package cn.obsavan.toolutils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
/**
 * 弹出框事件
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int what;
    public final Function1 callback;
    public DialogClickListener(final Function1 callback, int what) {
        this.what = what;
        this.callback = callback;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        // A what of 0 goes to onPositiveClick; every other value, negatives included, goes to
        // onNegativeClick.
        switch (what) {
            case 0:{
                DiaUtils$text$3.onPositiveClick(callback, dialog, which);
                return;
            }
            default: {
                DiaUtils$textHtml$1.onNegativeClick(callback, dialog, which);
            }
        }
    }

}
