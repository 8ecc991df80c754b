package cn.obsavan.apps.extend.filechooser

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import a5.b_2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan
import cn.obsavan.apps.extend.mk._zhuti.menu.QvListView
import cn.obsavan.apps.extend.mk._zhuti.menu.QvMenu
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.WebSettingsPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView

import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.util.ListenerSet

import adapter.ListAdapter
/**
 * Only d and invoke read kind. The other two methods always cast target and owner the same way.
 */
class KrConstantListener(
    val target:Any?,
    val owner:Any?,
    val kind:Int
):
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemLongClickListener,
    ListAdapter.OnItemChildClickListener,
    ListenerSet.Event<Any>{

        override fun onItemClick(adapter:ListAdapter,view:View,position:Int){
            when(kind){
                0->{
    target as KrDataCard

    owner as KrMain
    // Only 常量 rows open the key/value list. Every other row gets plain text input through
    // setType33.
    if(target.listView.list[position].sign=="常量"){
        val aView = View.inflate(owner.context, R.layout.widget_dialog_list3, null)

        val ttName = aView.findViewById(R.id.ttName) as TextView
        ttName.setText(R.string.常量)

        val listView = aView.findViewById(R.id.listView) as ListView

        listView.setupLayout(R.layout.o_tt_auto)

        // The labeled run lets a missing adapter skip the empty-state view without returning from
        // d.
        run noDataReturn@ {
            val nAdapter = listView.nAdapter ?: return@noDataReturn
            val msg = App.getStringRes(R.string.无数据)
            val errView = View.inflate(owner.context, R.layout.f_err_img, null)
            val errText = errView.findViewById(R.id.text) as TextView
            val errImg = errView.findViewById(R.id.img) as ImageView
            errText.visibility = View.VISIBLE
            errText.text = msg
            errImg.setImageResource(R.mipmap.lishi)
            nAdapter.G(errView)
        }

        // If the constructor throws, eon stays empty and only the empty state is listed. If a
        // later add throws, eon keeps the parsed object while only some rows are shown.
        var eon = EONObj()
        try {
            val obj = EONObj(target.listView.list[position].value)
            eon = obj
            for (item in obj.datas) {
                    // Each value is shown through toString, whatever its type.
                    listView.add(ListItem(item.key, item.value.toString()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val downX = target.listView.downX
        val y = ViewUtils.getScreenY(view)
        // Screens narrower than minPopupWidth get a dialog instead of a popup at downX and y. Both
        // paths use the same setType32 callback.
        if (AppData.screenWidth < AppData.minPopupWidth) {
            Widget.showBottomDialog(aView, false, 0, -1, KrMain.setType32(aView,listView,eon,
                target.listView.list[position],target,position))
        } else {
            Widget.showUDialog(aView, downX, y, 0, -1, KrMain.setType32(aView,listView,eon,
                target.listView.list[position],target,position))
        }
    }else{
        owner.showInputDialog(target.listView.downX,ViewUtils.getScreenY(view),
            KrMain.setType33(target.listView.list[position],target,position))
    }


            }
                // kind 1 goes to the search panel, and every other kind goes to WebSettingsPage.
                1->{
                    QrSouSuoMianBan.onItemClick(target as EdListView,owner as QrSouSuoMianBan,adapter,view,position)
                }
                else->{
                    WebSettingsPage.onItemClick(target as EdListView,owner as WebSettingsPage,adapter,view,position)
                }
            }
        }
        override fun onItemLongClick(adapter:ListAdapter,view:View,position:Int):Boolean{
            return QvMenu.onItemLongClick(target as QvListView,owner as QvMenu,adapter,view,position)
        }
        override fun onItemChildClick(adapter:ListAdapter,view:View,position:Int){
            target as FvExtend
            owner as ListView
             // Only R.id.button reacts, and clicks on other child views are ignored.
             when(view.id){
                R.id.button->{
                    target.showItemMenu(owner.downX,ViewUtils.getScreenY(view),owner,position)
                }
            }
        }
        override fun invoke(listener: Any) {
            when(kind){
                5->{
                    target as b_2.a_2
                    owner as PlaybackParameters
                    (listener as b_2).onPlaybackParametersChanged(target,owner)
                }
                6->{
                    target as b_2.a_2
                    owner as u5.a_2
                    (listener as b_2).onMetadata(target,owner)
                }
                7->{
                    target as b_2.a_2
                    owner as Exception
                    (listener as b_2).onVideoCodecError(target,owner)
                }
                else->{
                    // Any kind outside 5 to 7 sends two size callbacks, first with the object and
                    // then with its a, b, c and d fields passed separately.
                    target as b_2.a_2
                    owner as x6.o_2
                    (listener as b_2).onVideoSizeChanged(target,owner)
                    listener.onVideoSizeChanged(target,owner.a,owner.b,owner.c,owner.d)
                }
            }

        }

    }
