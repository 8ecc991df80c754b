/*
 * Holds three untyped values and passes them either to a player listener or to a list click
 * handler, depending on which interface method is called. As a ListenerSet.Event, invoke casts the
 * values to event info, format and decoder reuse info. As an item click listener, onItemClick
 * casts them to QvPuTongLieBiao, TaskData and E3Function. Because the casts differ, each instance
 * only works for the path its values were built for, and the other path throws ClassCastException.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao;

import android.view.View;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ListenerSet;

import cn.obsavan.apps.extend.e3.app.E3Function;
import cn.obsavan.apps.extend.e3.app.TaskData;

import adapter.ListAdapter;
import analytics.PlaybackEventListener;
import decoder.DecoderReuseInfo;

public final class AudioFormatChangedEvent implements ListAdapter.OnItemClickListener, ListenerSet.Event {
    public final Object first;
    public final Object second;
    public final Object third;

    public AudioFormatChangedEvent(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void invoke(Object obj) {
        PlaybackEventListener.EventInfo eventInfo = (PlaybackEventListener.EventInfo) this.first;
        Format format = (Format) this.second;
        DecoderReuseInfo reuseInfo = (DecoderReuseInfo) this.third;
        PlaybackEventListener listener = (PlaybackEventListener) obj;
        // Both overloads run, then the decoder callback, so a listener that overrides either form
        // still receives the new format.
        listener.onAudioInputFormatChanged(eventInfo, format);
        listener.onAudioInputFormatChanged(eventInfo, format, reuseInfo);
        listener.onDecoderInputFormatChanged(eventInfo, 1, format);
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        QvPuTongLieBiao.onListItemClick((QvPuTongLieBiao) this.first, (TaskData) this.second, (E3Function) this.third, listAdapter, view, position);
    }
}
