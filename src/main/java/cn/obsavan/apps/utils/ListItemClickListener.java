/*
 * One stored view serves two adapter callbacks. Item clicks cast it to ListView for
 * Widget$showSelList$1, and child clicks cast it to TreeList for DataUtils$selBookmarkFolder$1.
 * The constructor takes any RecyclerView, so an instance only works for the callback whose cast
 * matches.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeList;

import adapter.ListAdapter;

public final class ListItemClickListener implements ListAdapter.OnItemChildClickListener, ListAdapter.OnItemClickListener {
    /**
     * Kept as Object and cast separately in each callback.
     */
    public final Object recyclerView;

    public ListItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        Widget$showSelList$1.onItemClick((ListView) this.recyclerView, listAdapter, view, position);
    }

    @Override
    public void onItemChildClick(ListAdapter listAdapter, View view, int position) {
        DataUtils$selBookmarkFolder$1.onItemChildClick((TreeList) this.recyclerView, listAdapter, view, position);
    }
}
