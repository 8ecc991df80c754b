/*
 * Builds the editing host for a browser-style module. createViews assembles an attribute card with
 * address and script rows, plus a variable card seeded with a source entry, and refills the
 * attributes from a saved EON object when one is given. createEon writes those attribute rows back
 * under the same key, so loading and saving round-trip through ExtUtils. mAttr and mVar are
 * lateinit and set only in createViews, so getCardData, createEon and onAttrItemClick must run
 * after it.
 */
package cn.obsavan.apps.extend.mk._liu_lan_kuang

import cn.obsavan.utils.DimenUtils
import adapter.ListAdapter
import android.view.View
import android.widget.EditText
import cn.wellalix.frame.vue.videoplayer.SwitchListener
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.mk.MkListenerImpl
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.obsavan.toolutils.ViewUtils

class QrLiuLanKuang(inputEditor: InputEditor): MkEditorHost(inputEditor) {

    lateinit var mVar: QrCardData
    lateinit var mAttr: KrDataCard

    companion object {
        // The address item offers a choice of source; any other item focuses its value editor.
        @JvmStatic
        fun onAttrItemClick(owner: QrLiuLanKuang, adapter: ListAdapter, view: View, index: Int) {
            val app = App
            // A null row at this index makes the click do nothing.
            owner.mAttr.listView.list[index]?.run {
                when(name) {
                    // Compares the row's name with the resource text, so only a row whose name
                    // equals that text gets the source menu.
                    app.getStringRes(R.string.地址) ->{
                        // The menu opens at the list's last touch x and the tapped view's screen
                        // y, and the callback receives the row, host, view and index.
                        DiaUtils.showRadioStrings(
                            owner.mAttr.listView.downX,
                            ViewUtils.getScreenY(view),
                            AttrItemMenuCallback(this,owner,view,index),
                            app.getStringRes(R.string.自定义),
                            app.getStringRes(R.string.资源文件)
                        )
                    }
                    else -> {
                        // Only a value view that is an EditText gets its keyboard toggled; any
                        // other view type, or none, is ignored.
                        val v = owner.mAttr.listView.nAdapter?.getViewByPosition(owner.mAttr.listView, index, R.id.value)
                        if(v is EditText){
                            DimenUtils.toggleKeyboard(v.context, v, false)
                        }
                    }
                }
            }
        }

    }

    override fun createViews(obj: EONObj?):List<View>{
        val list = ArrayList<View>()

        val app = App
        mAttr = createCard(app.getStringRes(R.string.属性),true).also {
            it.addItem(EdListItem("地址",app.getStringRes(R.string.地址),"",0))
            it.addItem(EdListItem("脚本",app.getStringRes(R.string.脚本),"",0))
            it.listView.nAdapter?.onItemClickListener = SwitchListener(this, 1)
            it.listView.nAdapter?.onTextChangedCallback = AttrItemTextCallback(this)
            it.listView.nAdapter?.onCheckedCallback = AttrItemBoolCallback(this)
        }
        list.add(mAttr)

        mVar = QrCardData(ctx,MkListenerImpl(this)).also {
            it.appendItem(MkVarListItem(type = 1,name = "源"))
        }
        list.add(mVar)

        // Without a saved object or this key, the rows keep their empty defaults; re() redraws the
        // list after it is filled.
        obj?.getEONObj("属性")?.let {
            ExtUtils.fillListFromEon(mAttr.listView.list,it)
            mAttr.listView.re()
        }
        return list
    }

    override fun getCardData(): QrCardData {
        return mVar
    }

    /**
     * Only the attribute rows are saved; the variable card's items are not written into the EON
     * object.
     */
    override fun createEon(): EONObj {
        return EONObj().apply {
            put("属性", ExtUtils.listToEonObj(mAttr.listView.list))
        }
    }
}
