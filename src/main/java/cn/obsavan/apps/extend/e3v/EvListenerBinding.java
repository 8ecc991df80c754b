/*
 * Turns a long press on a ListAdapter row into a call to EvListView.itemClickBridge, passing the
 * list view, TaskData and E3Function fixed at construction, and returns that call's boolean as the
 * long-press result.
 */
package cn.obsavan.apps.extend.e3v;

import adapter.ListAdapter;

import cn.obsavan.apps.extend.e3.app.E3Function;
import cn.obsavan.apps.extend.e3.app.TaskData;

public final class EvListenerBinding implements ListAdapter.OnItemLongClickListener {
    public final EvListView listView;
    public final TaskData model;
    public final E3Function handler;

    public EvListenerBinding(EvListView listView, TaskData model, E3Function handler) {
        this.listView = listView;
        this.model = model;
        this.handler = handler;
    }

    public boolean onItemLongClick(ListAdapter adapter, android.view.View view, int position) {
        return EvListView.itemClickBridge(listView, model, handler, adapter, view, position);
    }
}
