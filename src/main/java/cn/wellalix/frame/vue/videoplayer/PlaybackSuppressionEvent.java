/*
 * Serves two unrelated callbacks from one stored pair. As an ExoPlayer ListenerSet event it
 * reports a playback suppression reason change, with value as the reason code and reason as the
 * event time. As a list item click listener, reason is the VideoPlayerView, and value goes to its
 * static handleItemClick with the click data.
 */
package cn.wellalix.frame.vue.videoplayer;

import adapter.ListAdapter;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import android.view.View;

import com.google.android.exoplayer2.util.ListenerSet;

public final class PlaybackSuppressionEvent implements ListAdapter.OnItemClickListener, ListenerSet.Event {
    public final Object reason;
    public final int value;

    public PlaybackSuppressionEvent(Object reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    @Override
    public final void invoke(Object obj) {
        // As a listener event, reason must be an AnalyticsListener.EventTime or the cast throws
        // ClassCastException.
        AnalyticsListener.EventTime reason = (AnalyticsListener.EventTime) this.reason;
        int value = this.value;
        ((AnalyticsListener) obj).onPlaybackSuppressionReasonChanged(reason, value);
    }

    @Override
    public final void onItemClick(ListAdapter listAdapter, View view, int i) {
        VideoPlayerView.handleItemClick((VideoPlayerView) this.reason, this.value, listAdapter, view, i);
    }
}
