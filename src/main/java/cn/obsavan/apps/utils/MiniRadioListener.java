/*
 * One object handles two callbacks over a shared callback and target. Long clicks cast the target
 * to UDialog for DiaUtils$redio_mini$1 and return its boolean. Child clicks cast it to ListView
 * for Widget$1$2.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.UDialog;

import adapter.ListAdapter;
import kotlin.jvm.functions.Function1;
public final class MiniRadioListener implements ListAdapter.OnItemLongClickListener, ListAdapter.OnItemChildClickListener {
    public final Function1 callback;
    /**
     * Stored as Object so the constructor accepts either a UDialog or a ListView; only the
     * callback matching that type works.
     */
    public final Object target;

    public MiniRadioListener(Function1 callback, Object target) {
        this.callback = callback;
        this.target = target;
    }

    @Override
    public boolean onItemLongClick(ListAdapter listAdapter, View view, int position) {
        return DiaUtils$redio_mini$1.onItemLongClick(this.callback, (UDialog) this.target, listAdapter, view, position);
    }

    @Override
    public void onItemChildClick(ListAdapter listAdapter, View view, int position) {
        Widget$1$2.onItemChildClick(this.callback, (ListView) this.target, listAdapter, view, position);
    }
}
