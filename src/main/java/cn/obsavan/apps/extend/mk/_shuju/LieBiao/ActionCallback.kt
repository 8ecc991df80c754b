/*
 * One class serves three callback roles, and what target and value hold depends on which interface
 * method is called: a list item click, an ExoPlayer analytics event chosen by kind, or a Rhino
 * context action. Each method casts the two constructor values to the types it expects, so an
 * instance built for one role fails with a ClassCastException if used in another.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import adapter.ListAdapter
import com.google.android.exoplayer2.analytics.AnalyticsListener
import android.view.View
import cn.obsavan.page.ivue.listview.ListView
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.decoder.DecoderCounters
import media.EvNode
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextAction
import org.mozilla.javascript.Script
import org.mozilla.javascript.optimizer.OptRuntime

internal class ActionCallback(private val target: Any?,private val value: Any?,private val kind: Int) : ListAdapter.OnItemClickListener, ListenerSet.Event<Any>, ContextAction {
    /**
     * The selection is set before the callback runs, so the callback can already read the new
     * position.
     */
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        val obj: ListView = target as ListView
        val callFun: () -> Unit = value as () -> Unit
        obj.setSelected(position)
        callFun.invoke()
    }

    /**
     * Kind 1 reports a player error change, kind 2 reports a video decoder enable twice (as
     * onVideoEnabled and as onDecoderEnabled with track type 2), and any other kind reports an
     * upstream discard.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            1-> {
                val entry = target as AnalyticsListener.EventTime?
                val errorMessage = value as PlaybackException?
                (listener as AnalyticsListener).onPlayerErrorChanged(entry, errorMessage)
            }
            2-> {
                val entry = target as AnalyticsListener.EventTime?
                val videoDecoderCounters = value as DecoderCounters?
                val eventListener: AnalyticsListener = listener as AnalyticsListener
                eventListener.onVideoEnabled(entry, videoDecoderCounters)
                eventListener.onDecoderEnabled(entry, 2, videoDecoderCounters)
            }
            else-> {
                val entry = target as AnalyticsListener.EventTime?
                val node = value as EvNode?
                (listener as AnalyticsListener).onUpstreamDiscarded(entry, node)
            }
        }
    }

    /**
     * Rhino ContextAction entry: target is passed as a string array and value as a Script to
     * OptRuntime.a, and its result is returned unchanged.
     */
    override fun run(context: Context): Any? {
        return OptRuntime.a(target as Array<String?>?, value as Script?, context)
    }

}
