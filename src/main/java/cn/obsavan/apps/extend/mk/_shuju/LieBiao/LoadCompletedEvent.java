/*
 * Has the same two-role shape. invoke passes event info, load info and EvNode to onLoadCompleted.
 * onItemLongClick passes a QvPuTongLieBiao, TaskData and E3Function, with the click, to
 * QvPuTongLieBiao.onListItemLongClick. The three values of an instance fit only one role, and
 * calling the other method fails its casts.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao;

import android.view.View;

import com.google.android.exoplayer2.util.ListenerSet;

import cn.obsavan.apps.extend.e3.app.E3Function;
import cn.obsavan.apps.extend.e3.app.TaskData;

import adapter.ListAdapter;
import analytics.PlaybackEventListener;
import source.EvNode;
import source.LoadInfo;

public final class LoadCompletedEvent implements ListAdapter.OnItemLongClickListener, ListenerSet.Event {
    public final Object first;
    public final Object second;
    public final Object third;

    public LoadCompletedEvent(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void invoke(Object obj) {
        PlaybackEventListener.EventInfo eventInfo = (PlaybackEventListener.EventInfo) this.first;
        LoadInfo loadInfo = (LoadInfo) this.second;
        EvNode evNode = (EvNode) this.third;
        ((PlaybackEventListener) obj).onLoadCompleted(eventInfo, loadInfo, evNode);
    }

    @Override
    public boolean onItemLongClick(ListAdapter listAdapter, View view, int position) {
        // Returns the boolean from onListItemLongClick unchanged.
        return QvPuTongLieBiao.onListItemLongClick((QvPuTongLieBiao) this.first, (TaskData) this.second, (E3Function) this.third, listAdapter, view, position);
    }
}
