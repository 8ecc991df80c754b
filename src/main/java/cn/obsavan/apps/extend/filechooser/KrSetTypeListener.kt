package cn.obsavan.apps.extend.filechooser

import android.content.Context
import android.view.View

import a5.b_2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.mk._zhuti.menu.QvListView
import cn.obsavan.apps.extend.mk._zhuti.menu.QvMenu
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvHistory
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.def.search.FpSoADataTipsView
import cn.obsavan.toolutils.ViewUtils
import com.google.android.exoplayer2.util.ListenerSet
import com.google.common.collect.ImmutableList

import e6.f0_2
import adapter.ListAdapter
import w6.g_2

/**
 * kind decides which types target and owner are cast to. A mismatched pair throws at the cast.
 */
class KrSetTypeListener(
    val target:Any?,
    val owner:Any?,
    val kind:Int):
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemLongClickListener,
    ListenerSet.Event<Any>,
    g_2.h_2.a_2<g_2.g_3>{

    /**
     * Both branches always return false. Any kind other than 2 is routed to FvHistory.
     */
    override fun onItemLongClick(adapter:ListAdapter,view:View,position:Int):Boolean{
        when(kind){
            2->{
                target as FvExtend
                owner as ListView
                target.showItemMenu(owner.downX,ViewUtils.getScreenY(view),owner,position)
                return false
            }
            else->{
                FvHistory.onItemLongClick(target as FvHistory,owner as Context,adapter,view,position)
                return false
            }
        }
    }

    override fun onItemClick(adapter:ListAdapter,view:View,position:Int){
        // kind 0 is the settings card, 1 the QvMenu list, and any other kind a callback row.
        when(kind){
            0->{
        target as KrDataCard
        owner as KrMain
        val downX = target.listView.downX
        val y = ViewUtils.getScreenY(view)
        val item = target.listView.list[position]
        when(item.sign){
            // 底栏、顶栏：自定义或不设定
            "底栏","顶栏"->{
                DiaUtils.showRadioStrings(downX,y,
                    KrMain.setType12(owner,target,view,item,position),"自定义","不设定")
            }
            "进度条位置"->{
                DiaUtils.showRadioStrings(downX,y,
                    KrMain.setType11(item,target,position),
                    App.getStringRes(R.string.顶栏),App.getStringRes(R.string.底栏))
            }
            "搜索页"->{
                DiaUtils.showRadioStrings(downX,y,
                    KrMain.setType13(item,target,position),"搜索框靠下","搜索框靠上","自定义")
            }
            "窗口栏"->{
                DiaUtils.showRadioStrings(downX,y,
                    KrMain.setType14(item,target,position),
                    App.getStringRes(R.string.通用底栏),
                    App.getStringRes(R.string.自定义),
                    App.getStringRes(R.string.置空))
            }
            "菜单栏"->{
                DiaUtils.showRadioStrings(downX,y,
                    KrMain.setType15(item,target,position,owner,view),
                    App.getStringRes(R.string.通用底栏),
                    App.getStringRes(R.string.自定义))
            }

            else->{
                // Any sign not matched above falls back to free text input.
                owner.showInputDialog(downX,y,
                    KrMain.setType16(item,target,position))
            }
        }
            }
            1->{
                QvMenu.onItemClick(target as QvListView, owner as QvMenu, adapter, view, position)
            }
         else -> {
                // A null target, or a position with no item, means the click is ignored.
                @Suppress("UNCHECKED_CAST")
                val callback = target as ((ListItem, Int) -> Unit)?
                owner as FpSoADataTipsView
                if(callback != null){
                    val item = owner.listView.getItem(position)
                    if(item != null){
                        callback.invoke(item,position)
                    }
                }
         }
        }
    }
    @Suppress("UNCHECKED_CAST")
    override fun invoke(listener:Any){
        // Kinds 5 to 7 each forward one callback. Any other kind is treated as an audio sink
        // error, so owner must be an Exception there.
        when(kind){
            5->{
                target as b_2.a_2
                owner as String
                (listener as b_2).onVideoDecoderReleased(target,owner)
            }
            6->{
                target as b_2.a_2
                owner as e6.l_2
                (listener as b_2).onDownstreamFormatChanged(target,owner)
            }
            7->{//onCues
                target as b_2.a_2
                owner as List<Nothing>
                (listener as b_2).onCues(target,owner)
            }
            else->{
                target as b_2.a_2
                owner as Exception
                (listener as b_2).onAudioSinkError(target,owner)
            }
        }
    }
    /**
     * Builds one entry per track index from 0 until mediaTrackGroup.a. adaptiveSupport needs at
     * least that many entries or indexing throws.
     */
    override fun b(mediaTracksGroupIndex:Int,mediaTrackGroup:f0_2,adaptiveSupport:IntArray):List<g_2.g_3>{
        target as g_2.d_2
        owner as String

        val builder = ImmutableList.builder<g_2.g_3>()

        for(trackIndex in 0 until mediaTrackGroup.a){
            builder.add(g_2.g_3(mediaTracksGroupIndex,mediaTrackGroup,trackIndex,target,adaptiveSupport[trackIndex],owner))
        }

        return builder.build()
    }
}
