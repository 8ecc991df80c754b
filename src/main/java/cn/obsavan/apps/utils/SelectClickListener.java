/*
 * Sends a confirm click, with a dialog, a list view and a callback, to one of three handlers by
 * type, narrowing each value by cast. Type 0 needs a TouchDismissDialog, a TreeList and a
 * Function2. Type 1 needs a TouchDismissDialog, a ListView and a Function1. Every other type needs
 * a Dialog, a TreeFileList and a Function1.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;
import cn.obsavan.page.ivue.listview.treelist.TreeList;
import cn.obsavan.utils.UDialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
public final class SelectClickListener implements View.OnClickListener {
    public final int type;
    public final Object dialog;
    public final Object listView;
    public final Object callback;

    /**
     * The broad parameter types Dialog, RecyclerView and kotlin.Function let one signature cover
     * all three routes; a mismatch only appears when clicked, as ClassCastException.
     */
    public SelectClickListener(Dialog dialog, RecyclerView recyclerView, kotlin.Function callback, int type) {
        this.type = type;
        this.dialog = dialog;
        this.listView = recyclerView;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DataUtils$selBookmarkFolder$1$4.onConfirmClick((UDialog.TouchDismissDialog) this.dialog, (TreeList) this.listView, (Function2) this.callback, view);
                return;
            case 1:
                Widget$showSelList$1$3.onConfirmClick((UDialog.TouchDismissDialog) this.dialog, (ListView) this.listView, (Function1) this.callback, view);
                return;
            default:
                Widget$4.onConfirmClick((Dialog) this.dialog, (TreeFileList) this.listView, (Function1) this.callback, view);
                return;
        }
    }
}
