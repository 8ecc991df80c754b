/*
 * Builds an editor made of three cards, returned from createViews in this order: view operations,
 * variables and events. Saved arrays are loaded under the keys "数据", "界面操作" and "事件", and
 * createEon writes those same keys back, so the two methods must stay in step. createViews must
 * run before createEon or getCardData, because the lateinit cards are first set there.
 */
package cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.mk.MkListenerImpl
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.jusou.R
import jian.attr.ScriptClassLoader
import eon.node.ContainerNode

class LiuBiaoQianCard(it: InputEditor) : MkEditorHost(it) {
    lateinit var mVar: QrCardData
    lateinit var mViewVar: QrCardData
    override fun getDefaultData(): ContainerNode
        = RouteRegistry.getAttrFactory(ScriptClassLoader::class.java).fromJavaClass(QvLiuBiaoQian::class.java)

    override fun createViews(obj: EONObj?): List<View> {
        val cs = ArrayList<View>()
        mViewVar = QrCardData(ctx,MkListenerImpl(this))
        mViewVar.setName(App.getStringRes(R.string.界面操作))
        mViewVar.findViewById<View>(R.id.btnElementTools).visibility = View.VISIBLE
        cs.add(mViewVar)

        // This list entry has two child fields. The children get type 1, the same as the plain "源"
        // entry below, and the parent gets type 2.
        val li = MkVarListItem("表项")
        li.addChild(MkVarListItem("标题"))
        li.addChild(MkVarListItem("地址"))
        li.childList.forEach {
            it.type = 1
        }
        li.type = 2

        mVar = QrCardData(ctx,MkListenerImpl(this))
        mVar.appendItem(MkVarListItem(1,"源"))
        mVar.appendItem(li)
        mVar.rebuildList()
        cs.add(mVar)

        mEvent = MkCardFun(ctx, MkListenerImpl(this))
        mEvent.setTitle("事件")
        cs.add(mEvent)

        // A null object leaves every card at its built-in items, and a missing key leaves only its
        // own card untouched.
        if(obj != null) {
            obj.getArrayObj("数据")?.let {
                mVar.loadFromArray(it)
            }
            obj.getArrayObj("界面操作")?.let {
                mViewVar.loadFromArray(it)
            }
            obj.getArrayObj("事件")?.let {
                mEvent.loadItems(it)
            }
        }

        return cs
    }

    override fun createEon(): EONObj {
        val obj = EONObj()
        obj.put("数据", mVar.toEonArray())
        obj.put("界面操作", mViewVar.toEonArray())
        // An empty event card is left out, so a saved object may lack "事件", which createViews
        // accepts.
        if(!mEvent.isEmpty()) obj.put("事件", mEvent.toEonArray())
        return obj
    }

    override fun getCardData(): QrCardData? {
        return mVar
    }

    lateinit var mEvent: MkCardFun

}
