/*
 * Sends a click to one of two confirm handlers chosen by type, casting the stored dialog and
 * target to the types that handler needs and passing the callback along.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.UDialog;

import java.util.List;

import kotlin.jvm.functions.Function1;
public final class BatchListClickListener implements View.OnClickListener {
    public final int type;
    public final Object dialog;
    public final Object target;
    public final Function1 callback;

    public BatchListClickListener(Dialog dialog, Object target, Function1 callback, int type) {
        this.type = type;
        this.dialog = dialog;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            // Type 0 expects a Dialog and a List, and hands them with the callback to
            // DiaUtils$listBatchSelectEditer$1$4.onConfirmClick.
            case 0:
                DiaUtils$listBatchSelectEditer$1$4.onConfirmClick((Dialog) this.dialog, (List) this.target, this.callback, view);
                return;
            // Every other type casts the dialog to UDialog.TouchDismissDialog and the target to
            // ListView; a plain Dialog or any other list type here throws ClassCastException.
            default:
                Widget$showMulSelList$1$3.onConfirmClick((UDialog.TouchDismissDialog) this.dialog, (ListView) this.target, this.callback, view);
                return;
        }
    }
}
