package cn.obsavan.apps.extend.filechooser

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import android.content.Context
import android.view.View
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan
import cn.obsavan.page.ivue.e2ElementEqTools.MkVarElementToolsView
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import adapter.ListAdapter
// kind 决定执行哪一种回调
class KrMultiActionListener : ListAdapter.OnItemLongClickListener, ListAdapter.OnItemLongPressedListener, ListenerSet.Event<Any>, ListenerSet.IterationFinishedEvent<Any>{
    var first: Any
    var second: Any
    /**
     * kind picks the types first and second must hold. For long clicks: 0 means search list and
     * engine, 1 means tab panel, anything else means linear panel. For invoke(p1): 4 means tracks,
     * anything else means commands.
     */
    var kind = 0

    constructor(first:Any,second :Any,kind:Int) {
        this.first = first
        this.second = second
        this.kind = kind
    }

    override fun onItemLongClick(adapter: adapter.ListAdapter?, view: View?, i: Int) {
        when(kind){
            0 ->{
                var listItem = (first as KrMainSearchEngine.ListView).list[i]
                var engineAdapter = second as KrMainSearchEngine

                if(listItem != null){
                    // A null rowKind counts as 0. In state 0 only this row becomes 2. State 1
                    // resets every row to 0 before marking this one 2, so in that branch it ends
                    // as the only row in state 2. Other states are ignored.
                    when(listItem.rowKind ?: 0){
                        0 -> {
                            listItem.rowKind = 2
                            (first as KrMainSearchEngine.ListView).refreshItem(i)
                        }
                        1 -> {
                            var dbSearchEngineItem = (first as KrMainSearchEngine.ListView).list
                            for (searchEngineItem in dbSearchEngineItem) {
                                searchEngineItem.rowKind = 0
                            }
                            listItem.siteType = 0
                            listItem.rowKind = 2
                            (first as KrMainSearchEngine.ListView).refresh()
                            engineAdapter.ensureEndItems()
                        }
                    }

                }



            }
            1 ->{
                QrTabMianBan.onLayoutItemClick(
                    first as EdListView,
                    second as QrTabMianBan,
                    adapter,
                    view,
                    i
                )
            }
            else -> {
                QrXianXingMianBan.onLayoutItemClick(
                    first as EdListView,
                    second as QrXianXingMianBan,
                    adapter,
                    view,
                    i
                )
            }
        }
    }

    override fun onItemLongPressed(adapter: ListAdapter?, view: View?, i: Int): Boolean {
        MkVarElementToolsView.showNodeMenu(
            first as MkVarElementToolsView, second as Context,
            adapter,
            view,
            i
        )
        // Returning false reports the press as not consumed.
        return false

    }

    override fun invoke(p1: Any) {
        when(kind){
            // Every kind except 4, including 0, goes to onAvailableCommandsChanged, so second must
            // then be Player.Commands.
            4 ->{
                (p1 as AnalyticsListener).onTracksChanged(first as AnalyticsListener.EventTime, second as Tracks)
            }
            else ->{
                (p1 as AnalyticsListener).onAvailableCommandsChanged(first as AnalyticsListener.EventTime, second as Player.Commands)
            }
        }
    }

    /**
     * kind is ignored here. first must be a DefaultAnalyticsCollector and second a Player.
     */
    override fun invoke(p1: Any, p2: FlagSet?) {
        (p1 as AnalyticsListener).onEvents(second as Player, AnalyticsListener.Events(p2, (first as DefaultAnalyticsCollector).eventTimes))
    }

}
