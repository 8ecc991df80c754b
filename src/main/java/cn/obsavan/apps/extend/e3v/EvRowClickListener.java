/*
 * Carries three untyped values for two callers. As a row click listener it passes them to
 * EvListView.itemClickBridge, and as a ListenerSet event it passes them to onLoadCanceled.
 */
package cn.obsavan.apps.extend.e3v;

import playback.PlaybackEventListener;

import android.view.View;

import cn.obsavan.apps.extend.e3.app.E3Function;
import cn.obsavan.apps.extend.e3.app.TaskData;

import com.google.android.exoplayer2.util.ListenerSet;

import media.EvNode;
import media.LoadInfo;

import adapter.ListAdapter;

// Shared by two callbacks; each one casts the stored values to the types it needs.
public final class EvRowClickListener implements ListAdapter.OnItemClickListener, ListenerSet.Event {

    public final Object listView;
    public final Object model;
    public final Object handler;

    public EvRowClickListener(
            Object listView,
            Object model,
            Object handler
    ) {
        this.listView = listView;
        this.model = model;
        this.handler = handler;
    }

    @Override
    public boolean onItemClick(ListAdapter listAdapter, View view, int pos) {
        // Needs an EvListView, a TaskData and an E3Function, in that order; any other contents
        // fail here with ClassCastException.
        return EvListView.itemClickBridge((EvListView) listView, (TaskData) model, (E3Function) handler,
                listAdapter, view, pos);
    }

    /**
     * ListenerSet calls this once per registered listener, and each listener receives the same
     * three stored values.
     */
    @Override
    public void invoke(Object listener) {
        ((PlaybackEventListener) listener).onLoadCanceled(((PlaybackEventListener.EventContext) listView),
                ((LoadInfo) model), ((EvNode) handler));
    }
}
