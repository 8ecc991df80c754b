package cn.wellalix.frame.vue.videoplayer;

import adapter.ListAdapter;

import analytics.PlayerAnalyticsListener;

import android.view.View;

import com.google.android.exoplayer2.util.ListenerSet;

/**
 * One class serving two roles; the role decides what reason holds.
 */
public final class PlaybackSuppressionEvent implements ListAdapter.OnItemClickListener, ListenerSet.Event {
    public final Object reason;
    public final int value;

    public PlaybackSuppressionEvent(Object reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    @Override
    public final void invoke(Object obj) {
        // As a listener event, reason must be a PlayerAnalyticsListener.Event or the cast throws
        // ClassCastException.
        PlayerAnalyticsListener.Event reason = (PlayerAnalyticsListener.Event) this.reason;
        int value = this.value;
        ((PlayerAnalyticsListener) obj).onPlaybackSuppressionReasonChanged(reason, value);
    }

    @Override
    public final void onItemClick(ListAdapter listAdapter, View view, int i) {
        // As a click listener, reason must be the VideoPlayerView; value is passed through
        // unchanged.
        VideoPlayerView.handleItemClick((VideoPlayerView) this.reason, this.value, listAdapter, view, i);
    }
}
