/*
 * A text view built on AppCompatTextView that joins the E3V interface, routing almost all members
 * to the interface's default implementations via super<E3V>. The text view keeps its own drawing
 * and text handling. Each instance holds its own EVState in ev. The members with local bodies are
 * typeName, v, the empty setItemInfo, the empty 点击 and 长按 hooks, and onBack returning false.
 */
package cn.obsavan.apps.extend.e3v.system

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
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
 * Unlike the layout class, there is no lint suppression; the single Context constructor still
 * rules out inflation from XML.
 */
class ETextView(context: Context): AppCompatTextView(context), E3V {
    /**
     * A new EVState per view, so two text views never share state through this field.
     */
    override var ev: EVState = EVState()

    /**
     * Constant label, independent of text or state.
     */
    override val typeName get(): String {
        return "TextView"
    }

    /**
     * Accepts an id and a path but keeps neither.
     */
    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    /**
     * Gives the concrete AppCompatTextView back to callers that only see E3V.
     */
    override fun v(): View {
        return this
    }

    /**
     * Forwards explicitly to E3V's default body; the qualifier is what keeps the call off the
     * AppCompatTextView hierarchy.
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
     * Annotated but empty, so invoking it has no effect on this view.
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

    override fun getPar(key: String) = super<E3V>.getPar(key)
    override fun setPar(key: String, value: Any): Any? = super<E3V>.setPar(key, value)

    override fun 重力(name: String) { super<E3V>.重力(name) }

    @FrameworkTag
    override fun 刷新视图() { super<E3V>.刷新视图() }

    @FrameworkTag
    override fun 对齐(name: String) { super<E3V>.对齐(name) }

    /**
     * *pars re-spreads the received array so the default sees the same argument list, not one
     * nested array.
     */
    override fun runChildEvent(data: TaskData, function: E3Function, vararg pars: Any?) = super<E3V>.runChildEvent(data, function, *pars)
    override fun runChildEvent(data: TaskData, x: Float, y: Float, function: E3Function, vararg pars: Any?) = super<E3V>.runChildEvent(data, x, y, function, *pars)
    override fun repar() = super<E3V>.repar()
    override fun getChildView(name: String) = super<E3V>.getChildView(name)
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(call: E3Call): Any? = super<E3V>.runSuperFun(call)
    override fun onLoad(callback: ((Int) -> Unit)?) = super<E3V>.onLoad(callback)
    override fun addEventListener(data: TaskData, function: E3Function) = super<E3V>.addEventListener(data, function)
    override fun ul(action: () -> Unit) = super<E3V>.ul(action)

    override fun un(callback: (HostContext) -> Unit) = super<E3V>.un(callback)

    /**
     * Declares E3Exception for Java callers; from Kotlin the annotation changes nothing.
     */
    @Throws(E3Exception::class)
    override fun gFun(data: TaskData, call: E3Call) = super<E3V>.gFun(data, call)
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
     * Always false here; the interface default is never consulted.
     */
    override fun onBack(): Boolean = false
    override fun getChildView(group: ViewGroup, name: String) = super<E3V>.getChildView(group, name)
    override fun pause2(group: ViewGroup) = super<E3V>.pause2(group)
    override fun resume2(group: ViewGroup) = super<E3V>.resume2(group)
    override fun bindDialog(dialog: Dialog) = super<E3V>.bindDialog(dialog)
}
