/*
 * A LinearLayout that the script interpreter drives through the E3V interface, with its script
 * state held in ev. Nearly every override only forwards to the interface's default, so most
 * behaviour comes from there. This class adds the "添加视图" call, reading and writing the "方向"
 * parameter, and writing "重力"/"对齐". Every other call or tag falls through to super.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
@SuppressLint("ViewConstructor")
class EvLinearLayout(context: Context): LinearLayout(context), E3V {

    override var ev: EVState = EVState()

    override val typeName get(): String = "线性面板"

    override fun runChildEvent(data: TaskData, fn: E3Function, vararg args: Any?) {
        super.runChildEvent(data, fn, *args)
    }

    override fun runChildEvent(
        data: TaskData,
        x: Float,
        y: Float,
        fn: E3Function,
        vararg args: Any?
    ) {
        super.runChildEvent(data, x, y, fn, * args)
    }

    override fun addEventListener(data: TaskData, function: E3Function) {
        super.addEventListener(data, function)
    }

    /**
     * Never consumes a back press.
     */
    override fun onBack(): Boolean = false

    @Throws(E3Exception::class)
    override fun gFun(runData: TaskData, fn: E3Call): Any? {
        // Only "添加视图" is handled here. When its single argument is missing or is not a View, the
        // call returns null instead of reaching super. A successful add returns true.
        when(fn.name) {
            "添加视图" -> {
                val view = fn.getSingleArg()?:return null
                if(view !is View) return null
                ul {
                    addView(view)
                }
                return true
            }
        }
        return super.gFun(runData, fn)
    }

    override fun runSuperFun(e: E3Call): Any? {
        return super.runSuperFun(e)
    }

    override fun getChildView(childTag: String): View? = super.getChildView(childTag)

    override fun getChildView(nvLay: ViewGroup, childTag: String): View? = super.getChildView(nvLay, childTag)

    override fun onPause() { super.onPause() }
    override fun onResume() { super.onResume() }
    override fun onKill() { super.onKill() }

    override fun pause2(nv: ViewGroup) { super.pause2(nv) }
    override fun resume2(nv: ViewGroup) { super.resume2(nv) }
    override fun kill2(nv: ViewGroup) { super.kill2(nv) }

    override fun v(): View = this

    override fun getPar(tag: String): Any? {
        return when(tag) {
            "方向" -> {
                // Any orientation other than VERTICAL reads as "水平", since a LinearLayout has only
                // the two.
                if(orientation==LinearLayout.VERTICAL) "垂直" else "水平"
            }
            else -> super.getPar(tag)
        }
    }

    override fun setPar(tag: String, value: Any): Any? {
        return when(tag) {
            "重力", "对齐" -> {
                ul {
                    setGravity(toGravity(value))
                }
                // Returns the layout itself, as the "方向" branch does, while unknown tags return
                // whatever super.setPar gives.
                return this
            }
            "方向" -> {
                ul {
                    // Only a value whose toStr is exactly "垂直" gives VERTICAL; anything else, such
                    // as "水平" or "vertical", gives HORIZONTAL. The change is applied through
                    // App.runWithActivity, and both lambdas ignore their argument.
                    App.runWithActivity(if(toStr(value)=="垂直") { _ -> orientation = LinearLayout.VERTICAL } else { _ -> orientation = LinearLayout.HORIZONTAL })
                }
                return this
            }
            else -> super.setPar(tag, value)
        }
    }

    override fun set2(tag: String, value: Any?) = super.set2(tag, value)

    override fun onLoad(l: ((Int) -> Unit)?) {
        super.onLoad(l)
    }

    override fun toColor(v: Any): Int = super.toColor(v)

    override fun toInt(o: Any): Int = super.toInt(o)

    override fun toFloat(o: Any): Float = super.toFloat(o)

    override fun toStr(o: Any): String = super.toStr(o)

    override fun toBoolean(o: Any): Boolean = super.toBoolean(o)

    override fun toGravity(o: Any): Int = super.toGravity(o)

    override fun 重力(s: String) = super.重力(s)

    @FrameworkTag
    override fun 对齐(align: String) {
        super.对齐(align)
    }

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    @ClickMarker
    override fun 点击() { }

    @ClickMarker
    override fun 长按() { }

    override fun setItemInfo(itemPosition: Long, parserFilePath: String) {}

    override fun setEditer2Sel(b: Boolean) = super.setEditer2Sel(b)

    override fun upViewData(isFull: Boolean) = super.upViewData(isFull)

    override fun repar() = super.repar()

    override fun dismissDialog() { super.dismissDialog() }

    override fun bindDialog(dialog: Dialog) { super.bindDialog(dialog) }

    @FrameworkTag
    fun 添加视图(
        @ParamName(name = "视图")
        ev: View
    ) {
        ul {
            addView(ev)
        }
    }

}
