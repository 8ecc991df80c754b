/*
 * Lets an Android FrameLayout act as an E3V element. Almost every interface member is overridden
 * only to call the E3V default through super<E3V>, so behavior comes from the interface while this
 * class supplies itself via v() and its own EVState in ev. The exceptions are typeName, which
 * reports "FrameLayout"; setItemInfo, 点击 and 长按, whose bodies are empty; and onBack, which returns
 * false without consulting E3V.
 */
package cn.obsavan.apps.extend.e3v.system

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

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

class EFrameLayout(context: Context) : FrameLayout(context), E3V {
    /**
     * Returning this lets the E3V defaults, which only see the interface, reach the underlying
     * Android view and its layout methods.
     */
    override fun v(): View {
        return this
    }
    override val typeName get(): String{
        return "FrameLayout"
    }
    /**
     * Each instance creates its own EVState, so state kept here is not shared between two views
     * unless the same object is assigned to both.
     */
    override var ev: cn.obsavan.apps.extend.e3v.ev.EVState = cn.obsavan.apps.extend.e3v.ev.EVState()

    override fun un(fn: (HostContext) -> Unit) {
        super<E3V>.un(fn)
    }

    /**
     * Both arguments are ignored; calling this leaves the view and ev untouched.
     */
    override fun setItemInfo(id: Long, parserFilePath: String) {
        
    }

    override fun upViewData(force: Boolean) {
        super<E3V>.upViewData(force)
    }
    
    override fun addEventListener(eventTask: TaskData, call: E3Function) {
        super<E3V>.addEventListener(eventTask, call)
    }
    override fun pause2(group: ViewGroup) {
        super<E3V>.pause2(group)
    }

    override fun resume2(group: ViewGroup) {
        super<E3V>.resume2(group)
    }

    override fun setPar(key: String, value: Any): Any? {
        return super<E3V>.setPar(key, value)
    }
    
    override fun getPar(key: String): Any? {
        return super<E3V>.getPar(key)
    }
    
    /**
     * The spread *args forwards each vararg element as its own argument; passing args without it
     * would hand the default a single nested array.
     */
    override fun runChildEvent(myTask: TaskData, x: Float, y: Float, call: E3Function, vararg args: Any?) {
        super<E3V>.runChildEvent(myTask, x, y, call, *args)
    }

    override fun runChildEvent(myTask: TaskData, call: E3Function, vararg args: Any?) {
        super<E3V>.runChildEvent(myTask, call, *args)
    }
    
    override fun getChildView(group: ViewGroup, id: String): View? {
        return super<E3V>.getChildView(group, id)
    }
    
    override fun bindDialog(dialog: Dialog) {
        super<E3V>.bindDialog(dialog)
    }
    
    override fun dismissDialog() {
        super<E3V>.dismissDialog()
    }
    override fun onPause() {
        super<E3V>.onPause()
    }
    override fun onResume() {
        super<E3V>.onResume()
    }
    override fun kill2(group: ViewGroup) {
        super<E3V>.kill2(group)
    }
    
    override fun onKill() {
        super<E3V>.onKill()
    }
    
    override fun onLoad(fn: ((Int) -> Unit)?) {
        super<E3V>.onLoad(fn)
    }
    
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(call: E3Call): Any? {
        return super<E3V>.runSuperFun(call)
    }
    
    @Throws(E3Exception::class)
    override fun gFun(qlTask: TaskData, call: E3Call): Any? {
        return super<E3V>.gFun(qlTask, call)
    }
    
    override fun repar() {
        super<E3V>.repar()
    }
    override fun set2(key: String, value: Any?) {
        super<E3V>.set2(key, value)
    }
    
    override fun setEditer2Sel(sel: Boolean) {
        super<E3V>.setEditer2Sel(sel)
    }
    
    override fun toColor(obj: Any): Int {
        return super<E3V>.toColor(obj)
    }
    
    override fun toInt(obj: Any): Int {
        return super<E3V>.toInt(obj)
    }
    
    override fun toFloat(obj: Any): Float {
        return super<E3V>.toFloat(obj)
    }
    
    override fun toBoolean(obj: Any): Boolean {
        return super<E3V>.toBoolean(obj)
    }
    
    override fun toStr(obj: Any): String {
        return super<E3V>.toStr(obj)
    }
    
    override fun ul(fn: () -> Unit) {
        super<E3V>.ul(fn)
    }
    
    /**
     * Answers false directly; unlike its neighbours it does not call the E3V default.
     */
    override fun onBack(): Boolean {
        return false
    }

    override fun getChildView(viewId: String): View? {
        return super<E3V>.getChildView(viewId)
    }
    
    override fun toGravity(xy: Any): Int {
        return super<E3V>.toGravity(xy)
    }

    @FrameworkTag
    override fun 刷新视图() {
        super<E3V>.刷新视图()
    }
    @FrameworkTag
    override fun 对齐(xy: String) {
        super<E3V>.对齐(xy)
    }
    
    override fun 重力(xy: String) {
        super<E3V>.重力(xy)
    }
    @ClickMarker
    override fun 点击() {
    
    }
    /**
     * Likewise empty, so a call has no effect on this layout.
     */
    @ClickMarker
    override fun 长按() {
    
    }
}
