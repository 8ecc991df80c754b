/*
 * Passes an item click, with the stored callback and UDialog, to DiaUtils$miniList$1 for type 0
 * and to DiaUtils$redio_mini$1 for any other type.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.utils.UDialog;

import adapter.ListAdapter;
import kotlin.jvm.functions.Function1;
public final class MiniListItemClickListener implements ListAdapter.OnItemClickListener {
    public final int type;
    public final Function1 callback;
    public final UDialog dialog;

    public MiniListItemClickListener(Function1 callback, UDialog dialog, int type) {
        this.type = type;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(ListAdapter listAdapter, View view, int position) {
        switch (this.type) {
            case 0:
                DiaUtils$miniList$1.onItemClick(this.callback, this.dialog, listAdapter, view, position);
                return;
            // Both handlers get identical arguments, so type alone decides which one runs; no cast
            // happens on either route.
            default:
                DiaUtils$redio_mini$1.onItemClick(this.callback, this.dialog, listAdapter, view, position);
                return;
        }
    }
}
