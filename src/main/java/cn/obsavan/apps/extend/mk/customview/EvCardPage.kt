/*
 * Builds an editor page from four cards (the layout view, the data source, functions and events),
 * fills them from a stored EON object and writes them back into one. createViews assigns all four
 * lateinit cards, so it must run before getDefaultData, getCardData, createEon or the item menu,
 * or those throw. getDefaultData reads the cards to produce a ContainerNode with imports,
 * variables and functions. createEon uses the same keys that createViews reads, so its output can
 * be passed back in to restore the page.
 */
package cn.obsavan.apps.extend.mk.customview

import android.view.View
import cn.obsavan.apps.App
import jian.attr.ScriptClassLoader
import cn.obsavan.apps.extend.e3v.ev.WidgetTypes as EvFactory
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.mk._ev.EvLayoutMenuAction
import cn.obsavan.apps.extend.mk.MkListenerImpl
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.apps.extend.mk.tools.VarCardView
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import model.ItemInfo
import eon.node.ContainerNode
import jian.syntax.ImportNode
import jian.syntax.TypeNode
import jian.syntax.VarDecl

class EvCardPage(editor: InputEditor) : MkEditorHost(editor) {
    /**
     * Set only in createViews, and each page builds its own instances there.
     */
    lateinit var mVar: QrCardData
    lateinit var mEv: VarCardView
    lateinit var mFunction: MkCardFun
    lateinit var mEvent: MkCardFun


    override fun getDefaultData(): ContainerNode {
        val data = ContainerNode()

        val types = ArrayList<TypeNode>()
        // Types come from the script class loader plus the widget type names, and each one becomes
        // an import by name.
        types.addAll(RouteRegistry.getAttrFactory(ScriptClassLoader::class.java).allTypes())
        for (name in RouteRegistry.getAttrFactory(EvFactory::class.java).getWidgetTypes()) {
            types.add(TypeNode(name))
        }
        for (type in types) {
            data.refs.add(ImportNode(type.name))
        }

        data.props.clear()
        // 界面
        data.props.add(VarDecl().apply {
            varName = "界面"
            val body = ContainerNode()
            body.props.addAll(mEv.getVarNames())
            varType = TypeNode().also {
                it.name = "界面"
                it.info = body
            }
        })

        data.props.addAll(mVar.getVarNames())

        data.funcs.clear()
        // Only EONObj entries of the function card become function nodes and other entries are
        // skipped; the event card adds nothing here.
        for (item in mFunction.toEonArray().datas) {
            if (item is EONObj) {
                data.funcs.add(ItemInfo.fromObj(item, false).toFunctionNode())
            }
        }

        return data
    }

    /**
     * Views are returned in display order: layout, source, functions, events. With a null obj
     * every card stays empty and loadLayout is not called.
     */
    override fun createViews(obj: EONObj?): List<View> {
        val list = ArrayList<View>()

        // 主界面
        mEv = VarCardView(ctx)
        mEv.findViewById<View>(R.id.btnEdit).setOnClickListener {
            App.post(GoEvLayoutActivity(this@EvCardPage, ""))
        }
        mEv.listView?.nAdapter?.setOnItemClickListener { _, view, position ->
            showItemMenu(this@EvCardPage, view, position)
        }
        list.add(mEv)

        // 源
        mVar = QrCardData(ctx, MkListenerImpl(this))
        // The source card always starts with this one header item, added before any saved data is
        // loaded.
        mVar.appendItem(MkVarListItem(1, "源"))
        mVar.rebuildList()
        list.add(mVar)

        val functions = obj?.getArrayObj("功能")
        mFunction = MkCardFun(ctx, MkListenerImpl(this)).apply {
            setTitle("功能")
            functions?.also { fs ->
                loadItems(fs)
            }
        }
        list.add(mFunction)

        val events = obj?.getArrayObj("事件")
        mEvent = MkCardFun(ctx, MkListenerImpl(this)).apply {
            setTitle("事件")
            events?.also { fs ->
                loadItems(fs)
            }
        }
        list.add(mEvent)

        obj?.also {
            // When obj has no 界面 code, a vertical linear panel with width and height -1 is loaded
            // instead.
            mEv.loadLayout(it.getStr("界面") ?: "线性面板.宽度(-1).方向(\"垂直\").高度(-1)")

            it.getArrayObj("数据")?.also { data ->
                mVar.loadFromArray(data)
            }
        }

        return list
    }

    override fun getCardData(): QrCardData {
        return mVar
    }
    override fun createEon(): EONObj {
        return EONObj().apply {
            put("数据", mVar.toEonArray())
            put("界面", mEv.CODE)
            put("事件", mEvent.toEonArray())
            put("功能", mFunction.toEonArray())
        }
    }

    companion object {
        /**
         * The menu opens at the last touch x of the list and the tapped row's screen y, and only
         * when the list has an item at that position.
         */
        private fun showItemMenu(page: EvCardPage, view: View, position: Int) {
            val downX = page.mEv.listView.downX
            val y = ViewUtils.getScreenY(view)

            page.mEv.listView?.getItem(position)?.also {
                DiaUtils.showRadioStrings(downX, y,
                    EvLayoutMenuAction(it, position, page, downX, y),
                    App.getStringRes(R.string.编辑), App.getStringRes(R.string.监听事件)
                )
            }
        }
    }
}
