/*
 * Base class for MK editor hosts. A subclass supplies the InputEditor source and builds the EONObj
 * and its views, and it may override the card and default data that the listener from
 * getMkListener reads. Cards and attributes are built on ctx, which is taken once at construction.
 */
package cn.obsavan.apps.extend.mk

import android.content.Context
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import eon.node.ContainerNode

/**
 * MK编辑宿主，提供编辑源、上下文以及卡片与默认数据
 */
abstract class MkEditorHost(val source: InputEditor) {

    abstract fun createEon(): EONObj

    abstract fun createViews(eon: EONObj?): List<View>

    /**
     * This is read at construction, and the !! throws if App.getAc() returns null.
     */
    val ctx: Context = App.getAc()!!.baseContext

    fun createAttr(name: String = "属性"): KrCardAttr {
        return KrCardAttr(ctx).apply {
            setName(name)
        }
    }

    fun createCard(name: String?, can: Boolean): KrDataCard {
        return KrDataCard(ctx).apply {
            setName(name)
            updateAddButton(can)
        }
    }

    open fun getCardData(): QrCardData? = null

    open fun getDefaultData(): ContainerNode? = null

    /**
     * Each call makes a new MkListenerImpl bound to this host.
     */
    fun getMkListener(): MkListener = MKR.getMkListener(this)
}

/** The editor listener that a host's cards use. */
object MKR {
    fun getMkListener(host: MkEditorHost): MkListener = MkListenerImpl(host)
}
