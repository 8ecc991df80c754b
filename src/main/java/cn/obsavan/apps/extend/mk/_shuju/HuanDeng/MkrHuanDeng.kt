/*
 * Builds the editing screen from three cards: an attribute list with style, size values and a
 * boolean flag, a variable card with a 源 entry and a 表项 list entry, and an event card. createViews
 * creates the cards and keeps them in mAttr, mVar and mEvent, then fills them from a saved EONObj
 * when one is passed. createEon reads those fields back under the keys 属性, 数据 and 事件. createViews
 * must run first, because those lateinit fields are unset until then.
 */
package cn.obsavan.apps.extend.mk._shuju.HuanDeng

import android.view.View
import android.widget.EditText

import cn.obsavan.apps.App
import jian.attr.ScriptClassLoader
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.SelectListenerAdapter
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.mk.MkListenerImpl
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ItemViewUtils.showKeyboard
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

import eon.node.ContainerNode

import adapter.ListAdapter
class MkrHuanDeng(
    source: InputEditor,
):
    MkEditorHost(source,) {
    /**
     * Default data comes from the MkvHuanDeng class, converted by the attribute factory registered
     * for ScriptClassLoader.
     */
    override fun getDefaultData(): ContainerNode
        {
            return RouteRegistry.getAttrFactory(
                ScriptClassLoader::class.java)
                .fromJavaClass(MkvHuanDeng::class.java)
        }

    lateinit var mAttr: KrDataCard

    lateinit var mEvent: MkCardFun

    /**
     * Returned by getCardData; reading it before createViews throws, since the property is
     * lateinit.
     */
    lateinit var mVar: QrCardData

    override fun getCardData(): QrCardData? {
        return mVar
    }

    companion object {
        /**
         * Choice strings for the style row; entry 0 is that row's initial value, and a picked
         * index stores the string at that index.
         */
        val styleOptions = listOf("默认","三图","无指示","无指示2")

        // Row click: the style row opens a choice list, other rows focus their value editor
        @JvmStatic
        fun onItemClick(
            self: MkrHuanDeng,
            adapter: ListAdapter,
            view: View?,
            position: Int,
        ) {
            // A null row at the clicked position is ignored.
            val item = self.mAttr.listView.list[position]
            if (item != null) {
                if (item.name == App.getStringRes(R.string.样式)){
                    DiaUtils.showRadioStringList(self.mAttr.listView.downX, self.mAttr.listView.downY, styleOptions) {
                        item.value = styleOptions[it]
                        self.mAttr.listView.re(position)
                    }
                } else {
                    (self.mAttr.listView.nAdapter?.getViewByPosition(self.mAttr.listView, position, R.id.value) as? EditText)?.also{
                        editor ->
                        showKeyboard(editor)
                    }
                }
            }
        }
    }

    override fun createViews(obj: EONObj?): MutableList<View> {
        val views = mutableListOf<View>()

        val attrPanel = createCard(App.getStringRes(R.string.属性),true)
        this.mAttr = attrPanel

        attrPanel.addItem(EdListItem("样式",App.getStringRes(R.string.样式),styleOptions[0],0))
        attrPanel.addItem(EdListItem("高度",App.getStringRes(R.string.高度),"0",1,3))
        attrPanel.addItem(EdListItem("圆角",App.getStringRes(R.string.圆角),"0",1,3))
        attrPanel.addItem(EdListItem("阴影","阴影","0",1,3))
        attrPanel.addItem(EdListItem("不滚动","不滚动",false,2))
        (attrPanel.listView.nAdapter)?.apply {
            onItemClickListener = SelectListenerAdapter(this@MkrHuanDeng,1)
        }

        // Edits write straight into the row at that position, so the list already holds the values
        // createEon reads; checkbox states are kept as true or false text.
        attrPanel.listView.nAdapter?.onTextChangedCallback = { it,position->
            val item = mAttr.listView.list[position] as EdListItem
            item.value = it
        }
        attrPanel.listView.nAdapter?.onCheckedCallback = { isChecked,position->
            mAttr.listView.list[position].value = isChecked.toString()
        }
        views.add(attrPanel)

        // The 表项 entry gets type 2 and its three children type 1; it is appended after the 源
        // entry, and rebuildList runs once both are in.
        val varData = MkVarListItem("表项")
        varData.addChild(MkVarListItem("标题"))
        varData.addChild(MkVarListItem("地址"))
        varData.addChild(MkVarListItem("图片"))
        varData.childList.forEach{it.type = 1}
        varData.type = 2
        val listData = QrCardData(ctx,MkListenerImpl(this))
        this.mVar = listData
        listData.appendItem(MkVarListItem(1,"源"))
        listData.appendItem(varData)
        listData.rebuildList()
        views.add(listData)

        val card = MkCardFun(ctx,MkListenerImpl(this))
        card.setTitle("事件")
        this.mEvent = card
        views.add(card)

        // Saved values are applied only after all three cards exist; each key is optional, and a
        // missing one leaves that card at its defaults.
        obj?.apply {
            getEONObj("属性")?.apply {
                ExtUtils.fillListFromEon(attrPanel.listView.list,this)
                attrPanel.listView.re()
            }
            getArrayObj("数据")?.apply {
                this@MkrHuanDeng.mVar.loadFromArray(this)
            }
            getArrayObj("事件")?.apply {
                card.loadItems(this)
            }
        }

        return views
    }

    override fun createEon(): EONObj {
        val eon = EONObj()

        eon.put("属性", ExtUtils.listToEonObj(mAttr.listView.list))
        eon.put("数据", mVar.toEonArray())
        // Events are written only when the event card is not empty, so saved objects may lack the
        // 事件 key, while 属性 and 数据 are always present.
        if (!mEvent.isEmpty()) {
            eon.put("事件", mEvent.toEonArray())
        }
        return eon
    }
}
