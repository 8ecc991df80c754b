/*
 * Declares the contract a framework control implements on top of EV. Property access and dispatch,
 * value conversion, event binding, lifecycle, child-view lookup and dialog handling are
 * re-declared here with bodies that only forward to EV's defaults, so an implementer inherits them
 * unchanged. An implementer must still supply the ev state holder, the backing View from v(),
 * typeName, setItemInfo and the two ClickMarker hooks. onLoad and onBack are given fixed answers
 * here in place of EV's.
 */
package cn.obsavan.apps.extend.e3v

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.ev.EVState
import app.tasks.HostContext
import java.lang.reflect.InvocationTargetException
import annotations.ClickMarker
import annotations.FrameworkTag
/**
 * 控件扩展
 */
interface E3V: EV {
    // --- 属性访问与调用 ---
    override fun getPar(tag: String): Any? = super.getPar(tag)
    override fun setPar(tag: String, value: Any): Any? = super.setPar(tag, value)
    override fun set2(tag: String, value: Any?) = super.set2(tag, value)
    @Throws(E3Exception::class)
    override fun gFun(runData: TaskData, fn: E3Call): Any? = super.gFun(runData, fn)
    /**
     * Same for runSuperFun: the reflection exceptions are declared for Java callers, while the
     * body only forwards to EV.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(fn: E3Call): Any? = super.runSuperFun(fn)

    // --- 工具方法 ---
    override fun toBoolean(any: Any): Boolean = super.toBoolean(any)
    override fun toInt(any: Any): Int = super.toInt(any)
    override fun toColor(any: Any): Int = super.toColor(any)
    override fun toStr(any: Any): String = super.toStr(any)
    override fun toFloat(any: Any): Float = super.toFloat(any)
	
	override fun toGravity(any: Any): Int = super.toGravity(any)

    // --- 事件绑定 ---
    override fun addEventListener(runData: TaskData, fn: E3Function) = super.addEventListener(runData, fn)
    override fun runChildEvent(data: TaskData, fn: E3Function, vararg parDatas: Any?) = super.runChildEvent(data, fn, *parDatas)
    override fun runChildEvent(parent: TaskData, x: Float, y: Float, fn: E3Function, vararg parDatas: Any?) = super.runChildEvent(parent, x, y, fn, *parDatas)
    
    override fun un(l: (HostContext) -> Unit) = super.un(l)

    override fun ul(callback: () -> Unit) = super.ul(callback)

    // --- 生命周期 ---
    override fun onResume() = super.onResume()
    override fun onPause() = super.onPause()
    override fun onKill() = super.onKill()
    
    // --- 子视图管理 ---
    override fun getChildView(group: ViewGroup, key: String): View? = super.getChildView(group, key)
    override fun getChildView(key: String): View? = super.getChildView(key)
    override fun pause2(group: ViewGroup) = super.pause2(group)
    override fun resume2(group: ViewGroup) = super.resume2(group)
    override fun kill2(group: ViewGroup) = super.kill2(group)
    
    // --- 弹窗管理 ---
    override fun bindDialog(dialog: Dialog) = super.bindDialog(dialog)
    override fun dismissDialog() {
    	super.dismissDialog()
	}

	
    /**
     * Abstract, so each implementer holds its own EVState; EvButton creates a fresh one per
     * instance.
     */
    override var ev: EVState
    
    /**
     * Reports progress 100 at once and synchronously; a null listener means nothing is reported.
     */
    override fun onLoad(l: ((Int) -> Unit)?) {
        // 无需异步加载，直接报告完成
        l?.invoke(100)
    }

    // --- 配置与生命周期 ---
    override fun upViewData(isEditerSel: Boolean) = super.upViewData(isEditerSel)
    override fun repar() = super.repar()
    override fun setEditer2Sel(isEditerSel: Boolean) = super.setEditer2Sel(isEditerSel)
    /**
     * Abstract with no body, so every implementer must define it; EvButton gives it an empty body.
     */
    fun setItemInfo(id: Long, fileName: String)

    /**
     * Always returns false, replacing whatever EV's own onBack would return.
     */
    override fun onBack(): Boolean {
		return false
	}

	
	override fun v(): View
    
    override val typeName: String
	
    companion object

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    @FrameworkTag
    override fun 对齐(s: String) {
        super.对齐(s)
    }

    override fun 重力(s: String) = super.重力(s)

    /**
     * Click and long-press hooks are abstract, so each implementer must define both, even as empty
     * bodies like EvButton's.
     */
    @ClickMarker
    fun 点击()

    @ClickMarker
    fun 长按()
}
