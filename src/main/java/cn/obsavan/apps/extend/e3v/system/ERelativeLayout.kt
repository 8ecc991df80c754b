/*
 * A RelativeLayout that also implements E3V, handing nearly every interface member to E3V's
 * default bodies through super<E3V> while keeping RelativeLayout's own layout behaviour. Only the
 * type label, the view accessor, setItemInfo, the two click hooks and onBack have bodies of their
 * own. Per-view state sits in the ev field, which each instance creates fresh.
 */
package cn.obsavan.apps.extend.e3v.system

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.tasks.HostContext
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.ev.EVState
import java.lang.reflect.InvocationTargetException
import annotations.ClickMarker
import annotations.FrameworkTag

/**
 * Lint flags views lacking the (Context, AttributeSet) constructor; with only a Context
 * constructor this layout can be created in code but not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class ERelativeLayout(context: Context): RelativeLayout(context), E3V {
    /**
     * Each instance gets its own EVState; the property is var, so it can be replaced from outside.
     */
    override var ev: EVState = EVState()
    
    /**
     * Fixed label, the same for every instance.
     */
    override val typeName get(): String {
        return "RelativeLayout"
    }

    /**
     * Both arguments are ignored and nothing is stored.
     */
    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    /**
     * Returns the layout itself, so a holder of an E3V reference reaches the concrete View.
     */
    override fun v(): View {
        return this
    }

    /**
     * The super<E3V> qualifier selects the interface's default body rather than anything inherited
     * from RelativeLayout; the members below follow the same pattern.
     */
    override fun dismissDialog() {
        super<E3V>.dismissDialog()
    }

    override fun onKill() {
        super<E3V>.onKill()
    }
    override fun onPause() {
        super<E3V>.onPause()
    }

    override fun onResume() {
        super<E3V>.onResume()
    }

    /**
     * Carries the marker annotation, but the body is empty, so a call here does nothing.
     */
    @ClickMarker
    override fun 点击() {
    }

    @ClickMarker
    override fun 长按() {
    }

    override fun upViewData(force: Boolean) {
        super<E3V>.upViewData(force)
    }

    override fun getPar(name: String): Any? = super<E3V>.getPar(name)

    override fun setPar(name: String, value: Any): Any? = super<E3V>.setPar(name, value)

    override fun 重力(name: String) { super<E3V>.重力(name) }

    @FrameworkTag
    override fun 刷新视图() { super<E3V>.刷新视图() }

    @FrameworkTag
    override fun 对齐(name: String) { super<E3V>.对齐(name) }

    /**
     * The spread operator passes pars on as separate arguments; without it the whole array would
     * arrive as a single vararg element.
     */
    override fun runChildEvent(data: TaskData, function: E3Function, vararg pars: Any?) = super<E3V>.runChildEvent(data, function, *pars)
    override fun runChildEvent(data: TaskData, x: Float, y: Float, function: E3Function, vararg pars: Any?) = super<E3V>.runChildEvent(data, x, y, function, *pars)
    override fun getChildView(name: String) = super<E3V>.getChildView(name)
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(call: E3Call): Any? = super<E3V>.runSuperFun(call)
    override fun onLoad(callback: ((Int) -> Unit)?) = super<E3V>.onLoad(callback)
    override fun addEventListener(data: TaskData, function: E3Function) = super<E3V>.addEventListener(data, function)
    override fun ul(action: () -> Unit) = super<E3V>.ul(action)
    override fun un(callback: (HostContext) -> Unit) = super<E3V>.un(callback)
    @Throws(E3Exception::class)
    override fun gFun(data: TaskData, call: E3Call) = super<E3V>.gFun(data, call)
    override fun repar() = super<E3V>.repar()

    override fun setEditer2Sel(selected: Boolean) = super<E3V>.setEditer2Sel(selected)
    override fun toFloat(value: Any): Float = super<E3V>.toFloat(value)
    override fun toStr(value: Any): String = super<E3V>.toStr(value)
    override fun toColor(value: Any): Int = super<E3V>.toColor(value)
    override fun toBoolean(value: Any): Boolean = super<E3V>.toBoolean(value)
    override fun toInt(value: Any): Int = super<E3V>.toInt(value)
    override fun toGravity(value: Any): Int = super<E3V>.toGravity(value)
    override fun set2(name: String, value: Any?) = super<E3V>.set2(name, value)
    override fun kill2(group: ViewGroup) = super<E3V>.kill2(group)
    /**
     * Returns false directly instead of calling the interface default.
     */
    override fun onBack(): Boolean = false
    override fun getChildView(group: ViewGroup, name: String) = super<E3V>.getChildView(group, name)
    override fun pause2(group: ViewGroup) = super<E3V>.pause2(group)
    override fun resume2(group: ViewGroup) = super<E3V>.resume2(group)
    override fun bindDialog(dialog: Dialog) = super<E3V>.bindDialog(dialog)
}
