package cn.obsavan.apps.extend.filechooser

import android.content.Context
import android.view.View
import android.widget.EditText

import a5.b_2
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.fv.FvLogcat
import cn.obsavan.page.fv.DownloadSetPage
import cn.obsavan.page.ivue.ItemPicker
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListView

import com.google.android.exoplayer2.util.ListenerSet

import e3.FunNode
import adapter.ListAdapter
/**
 * One listener serves several screens. kind decides which types target and owner are cast to, so a
 * mismatched pair throws ClassCastException at the first cast.
 */
class KrSettingsClickListener(val target:Any?,val owner:Any?,val kind:Int):
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemChildClickListener,
    ListenerSet.Event<Any>{

    override fun onItemClick(adapter:ListAdapter,view:View,position:Int){
        // kind 0 is the script settings card, and 2 and 3 go to their pages. Any other value,
        // including 1, falls through to ItemPicker.
        when(kind){
            0->{
    target as KrDataCard
    owner as KrMain
    // Every dialog in this branch is anchored at the list's downX and the tapped row's Y.
    val downX = target.listView.downX
    val y = ViewUtils.getScreenY(view)
    val item = target.listView.list[position]
    when(item.sign){
        // 权限
        "权限"->{}
        // 注入脚本
        "注入脚本"->{
            // A blank or whitespace-only script asks for new input. Otherwise the existing script
            // opens in the script dialog, posted through App.post.
            if(item.value.trim().length==0)
                owner.showInputDialog(downX,y,KrMain.setType42(item,target,position))
            else
                App.post( KrMain.diaWebScript1(owner,item.value,downX,y,KrMain.setType43(item,target,position)))
        }
        // 注入时机
        "注入时机"->{
            // These labels appear in this order, and setType41 receives the same list.
            val ns = listOf("加载开始","加载到内容","加载完毕")

            DiaUtils.showRadioStrings(downX,y,item.name,KrMain.setType41(ns,item,target,position),*ns.toTypedArray())
        }
        else->{
            // Other rows are edited in place. If the row has no EditText under R.id.value, the
            // click does nothing.
            val edView = target.listView.nAdapter
                ?.w(position, R.id.value) as? EditText
                ?: return

            // The view is focused and the caret moved to the end before the keyboard opens, so
            // typing continues after the current value.
            edView.requestFocus()
            edView.isFocusable = true
            edView.setSelection(edView.text.length)
            DimenUtils.toggleKeyboard(edView.context, edView, false)
        }
    }
            }
            2->{
                FvLogcat.onItemClick(target as FvLogcat,owner as Context,adapter,view,position)
            }
            3->{
                DownloadSetPage.onItemClick(target as EdListView,owner as DownloadSetPage,adapter,view,position)
            }
         else -> {
             ItemPicker.onItemClick(target as ItemPicker, owner as Function1<*, *>, adapter, view, position)
         }
        }
    }

    /**
     * This method ignores kind. target must always be an FvE3Help.EListView and owner its
     * FvE3Help.
     */
    override fun onItemChildClick(adapter:ListAdapter,view:View,position:Int){
                (target as FvE3Help.EListView).apply {
                    val fe3 = (owner as FvE3Help)
                    val fun1 = list[position] as FvE3Help.FunItem
                    when(view.id){
                        R.id.btnHide->{
                            // Flips the flag and then redraws only this row.
                            fun1.isCustom = !fun1.isCustom
                            re(position)
                        }
                        R.id.btnCopy->{
                            DimenUtils.copyText(App.getContext(),
                                if(fun1.params.size==0){
                                    "${fun1.name}()"
                                }else{
                                    // Joins each param's toStr(0) with commas and cuts the
                                    // trailing comma. Params rendering as x and 1 give "f(x,1)",
                                    // and no params give "f()".
                                    var s = ""
                                    fun1.params.forEach {
                                        s += "${it.value.toStr(0)},"
                                    }
                                    if(s.length>1)
                                    s = s.substring(0,s.length-1)

                                    "${fun1.name}($s)"
                                }
                            )
                        }
                        R.id.btnGet->{
                            // Both listeners may fire for one click. The first gets the call text,
                            // the second a FunNode built from the same name and params.
                            if(fe3.getCodeListener != null){
                                val js = if(fun1.params.size==0){
                                    "${fun1.name}()"
                                }else{
                                    var s = ""
                                    fun1.params.forEach {
                                        s += "${it.value.toStr(0)},"
                                    }
                                    if(s.length>1)
                                        s = s.substring(0,s.length-1)
                                    "${fun1.name}($s)"
                                }
                                fe3.getCodeListener?.invoke(js)
                            }
                            if(fe3.getCodeListener2 != null){
                                fe3.getCodeListener2?.invoke(FunNode().apply {
                                    name = fun1.name
                                    params = fun1.params
                                })
                            }
                        }
                        R.id.btnDebug->{
                            var js = if(fun1.params.size==0){
                                "${fun1.name}()"
                            }else{
                                var s = ""
                                fun1.params.forEach {
                                    s += "${it.value.toStr(0)},"
                                }
                                if(s.length>1)
                                    s = s.substring(0,s.length-1)
                                "${fun1.name}($s)"
                            }

                            // Functions with a return type are wrapped in 输出(...) and loaded
                            // through the help page. Others go straight to Mg.load.
                            if(fun1.returnValue.type.isNotEmpty()){
                                fe3.load("m:e3debug/输出($js)")
                            }else{
                                Mg.loadAsync("m:e3debug/$js")
                            }
                        }
                    }
                }
    }

    override fun invoke(listener: Any) {
        // Any kind other than 5 sends two callbacks in order, onAudioEnabled and then
        // onDecoderEnabled with 1 as the middle argument.
        when(kind){
            5->{
                target as b_2.a_2
                owner as w6.o_2

                (listener as b_2).onTrackSelectionParametersChanged(target,owner)
            }
            else->{
                target as b_2.a_2
                owner as d5.e_2

                (listener as b_2).onAudioEnabled(target,owner)
                listener.onDecoderEnabled(target,1,owner)
            }
        }
    }

}
