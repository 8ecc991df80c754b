package app.list

import analytics.PlayerEventListener
import android.view.View
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.kr.evlayout.EvAttrPanelView
import cn.obsavan.apps.extend.mk._manban.sousuo.QvSouSuoMianBan
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.fv.BackupsPage
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvExtendShop
import cn.obsavan.page.fv.FvWebsiteSetup
import cn.obsavan.utils.UiHelper
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ListenerSet
import download.DownloadSetPage
import handler.ClickHandler
import jian.syntax.ParamDef
import adapter.ListAdapter
import seeker.AdapterListener
import seeker.Seeker
import video.VideoSizeInfo
import cn.obsavan.toolutils.ViewUtils

/**
 * One class serves several callback interfaces. `kind` picks the branch and fixes the type `owner`
 * must have; a mismatched pair fails with ClassCastException when the callback fires, not at
 * construction.
 */
class MultiListener(val owner: Any, val kind: Int) :
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemChildClickListener,
    ListenerSet.Event<Any?>,
    Seeker.PositionConverter,
    ParamDef.Callback {

    /**
     * Kinds 0–4 and 7 have their own branches. Every other kind treats `owner` as a ClickHandler.
     */
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        when (kind) {
            0 -> {
                val listView = owner as CodeFormatListView
                listView.setSelectedPosition(position)
                val item = listView.items[position]!!
                // The row is selected either way, but only rows with an icon expand or collapse.
                if (item.hasIcon) {
                    if (item.expanded) {
                        listView.collapseItem(position)
                    } else {
                        listView.expandItem(position)
                    }
                }
            }
            1 -> {
                val panel = owner as EvAttrPanelView
                panel.divEv.setVisibility(View.GONE)
                // Throws if the adapter has no item at this position, or if the item's "ev" value
                // is missing or not an E3V.
                val item = panel.listEv.getItem(position)!!
                val ev = item.values?.get("ev") as E3V
                panel.showEvAttributes(ev)
                panel.listener.onSelected(ev)
            }
            2 -> {
                QvSouSuoMianBan.onBtnItemClick(owner as QvSouSuoMianBan, adapter, view, position)
            }
            3 -> {
                HomePage.handleItemClick(owner as HomePage, adapter, view, position)
            }
            4 -> {
                BackupsPage.handleItemClick(owner as BackupsPage, adapter, view, position)
            }
            7 -> {
                FvWebsiteSetup.handleItemClick(owner as FvWebsiteSetup, adapter, view, position)
            }
            else -> {
                val handler = owner as ClickHandler
                handler.invoke(adapter, view, position)
            }
        }
    }

    /**
     * Only kind 5 has its own branch. Every other kind is routed to FvExtendShop.
     */
    override fun onItemChildClick(adapter: ListAdapter, view: View, position: Int) {
        when (kind) {
            5 -> {
                val page = owner as FvExtend
                // Child clicks on views other than R.id.button do nothing for kind 5.
                if (view.id == R.id.button) {
                    UiHelper.performClickFeedback(view.context, view, true)
                    page.showButtonMenu(page.btnList.downX, ViewUtils.getScreenY(view), page.btnList, position)
                }
            }
            else -> {
                FvExtendShop.onDataItemClick(owner as FvExtendShop, adapter, view, position)
            }
        }
    }

    /**
     * Kinds 9 and 10 deliver Player.Listener events. Every other kind expects a
     * PlayerEventListener and a PlayerEventListener.EventInfo owner.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            9 -> {
                val page = owner as DownloadSetPage
                (listener as Player.Listener).onPlayerErrorChanged(page.playbackError)
            }
            10 -> {
                val videoSize = owner as VideoSizeInfo
                (listener as Player.Listener).onVideoSizeChanged(videoSize)
            }
            else -> {
                val eventInfo = owner as PlayerEventListener.EventInfo
                (listener as PlayerEventListener).onSeekProcessed(eventInfo)
            }
        }
    }

    /**
     * This ignores `kind`, so any instance used as a PositionConverter needs an AdapterListener
     * owner.
     */
    override fun convertPosition(windowIndex: Long): Long {
        return (owner as AdapterListener).toPosition(windowIndex)
    }
}
