/*
 * Passes an item click, with the stored ListView, target and callback, to
 * Widget$showUaSetupDialog$1$4 for type 0 and to Widget$showUaSetupDialog2$1$3 for any other type.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.UDialog;

import adapter.ListAdapter;
import kotlin.jvm.functions.Function1;
public final class UaItemClickListener implements ListAdapter.OnItemClickListener {
    public final int type;
    public final ListView listView;
    public final Object target;
    public final Function1 callback;

    public UaItemClickListener(ListView listView, Object target, Function1 callback, int type) {
        this.type = type;
        this.listView = listView;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onItemClick(ListAdapter listAdapter, View view, int position) {
        switch (this.type) {
            case 0:
                // The target goes through as Object, so this route puts no type demand on it here.
                Widget$showUaSetupDialog$1$4.onItemClick(this.listView, this.target, this.callback, listAdapter, view, position);
                return;
            default:
                // Only this route casts the target, to UDialog.TouchDismissDialog; any other
                // object throws ClassCastException when an item is clicked.
                Widget$showUaSetupDialog2$1$3.onItemClick(this.listView, (UDialog.TouchDismissDialog) this.target, this.callback, listAdapter, view, position);
                return;
        }
    }
}
