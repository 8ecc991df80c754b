/*
 * Passes an item click with the stored ListView to DiaUtils$listBatchSelectEditer$1 for type 0,
 * and to Widget$showMulSelList$1 otherwise.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;

import adapter.ListAdapter;

public final class ListItemSelectListener implements ListAdapter.OnItemClickListener {
    public final int type;
    public final ListView listView;

    public ListItemSelectListener(ListView listView, int type) {
        this.type = type;
        this.listView = listView;
    }

    @Override
    public final void onItemClick(ListAdapter listAdapter, View view, int position) {
        switch (this.type) {
            case 0:
                DiaUtils$listBatchSelectEditer$1.onItemClick(this.listView, listAdapter, view, position);
                return;
            // Any type other than 0, not just 1, takes this branch.
            default:
                Widget$showMulSelList$1.onItemClick(this.listView, listAdapter, view, position);
                return;
        }
    }
}
