/*
 * Lets script-driven Android views read and write properties, attach event handlers and pass
 * lifecycle calls down the view tree. gFun is the entry point: a two-argument "监听" call registers
 * a listener through addEventListener, one-argument calls go to setPar, zero-argument calls go to
 * getPar, and anything left is looked up as a method by reflection in runSuperFun. Layout values
 * written by setPar are kept in the shared EVState `ev` and reach the view's padding and layout
 * params only when upViewData runs. Pause, resume and kill walk the tree, handing each EV child
 * its own subtree. Event callbacks run the script function in a new E3Interpreter over a child
 * TaskData that carries the view's screen coordinates.
 */
package cn.obsavan.apps.extend.e3v.ev

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.ThreadUtils
import reflection.JsonUtils
import app.tasks.HostContext
import eon.value.BoolValue
import java.lang.reflect.InvocationTargetException
import annotations.FrameworkTag

interface EV {

    /**
     * Per-view state read and written by the default methods: stored paddings, margins, size,
     * gravity, weight, the selection flag, the bound dialog and the destroyed flag.
     */
    val ev: EVState

    fun v(): View

    val typeName :String

    fun onPause() {
        // Views that are not ViewGroups have no children to forward the pause to, so nothing
        // happens for them.
        if (this is ViewGroup) pause2(this)
    }

    fun onResume() {
        if (this is ViewGroup) resume2(this)
    }


    fun addEventListener(runData: TaskData, fn: E3Function) {
        // Dispatches on the event name. Registration is deferred through App.post, and unknown
        // names return without registering anything.
        when (fn.name) {
            "点击" -> {
                App.post {
                    val view = this as View
                    view.isClickable = true
                    view.setOnClickListener {
                        val rev = TaskData(runData, ViewUtils.getScreenX(it).toFloat(), ViewUtils.getScreenY(it).toFloat())
                        runChildEvent(rev, fn)
                    }
                }
            }

            "长按" -> {
                App.post {
                    val view = this as View
                    view.isLongClickable = true
                    // Returning true marks the long press as consumed.
                    view.setOnLongClickListener {
                        val rev = TaskData(runData, ViewUtils.getScreenX(it).toFloat(), ViewUtils.getScreenY(it).toFloat())
                        runChildEvent(rev, fn)
                        true
                    }
                }
            }

            "选中" -> {
                App.post {
                // Only CompoundButton views accept "选中". The checked state is passed as one
                // BoolValue, so a one-parameter function receives it by name and a parameterless
                // one receives it as `it`.
                if (this is CompoundButton) {
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        val rev = TaskData(
                            runData,
                            ViewUtils.getScreenX(buttonView).toFloat(),
                            ViewUtils.getScreenY(buttonView).toFloat()
                        )
                        runChildEvent(rev, fn, BoolValue(isChecked))
                    }
                }
            }
            }

            else -> return
        }
    }

    fun bindDialog(dialog: Dialog) {
        ev.dialog = dialog
    }

    /**
     * Dismisses the nearest bound dialog, climbing EV parents until one has a dialog. The climb
     * stops at the first parent that is not an EV.
     */
    fun dismissDialog() {
        if (ev.dialog != null) {
            ev.dialog?.dismiss()
            return
        }
        if (this is View) {
            val pv = parent
            if (pv is EV) {
                pv.dismissDialog()
            }
        }
    }

    /** Binds the callback arguments to the function's parameters (or `it`, `it0`...) and runs its body. */
    fun runChildEvent(data: TaskData, fn: E3Function, vararg parDatas: Any?) {
        // Example: one callback value with params [a] sets a. With no params it sets `it`, and
        // with three values and no params it sets it0, it1 and it2. Two params against one value
        // throws. Null values are stored as Unit.
        if (parDatas.size == fn.params.size) {
            parDatas.forEachIndexed { index, value ->
                data.setVarValue(fn.params[index], value ?: Unit)
            }
        } else if (fn.params.isEmpty()) {
            if (parDatas.size == 1) data.setVarValue("it", parDatas[0] ?: Unit)
            else parDatas.forEachIndexed { index, value ->
                data.setVarValue("it${index}", value ?: Unit)
            }
        } else throw E3Exception(-1,"事件回调变量数量与设定接受数量不匹配")

        val interpreter = E3Interpreter(data, false)
        // The `!!` throws if the function has no body node.
        interpreter.runContext(fn.node!!)
    }

    @Throws(E3Exception::class)
    fun gFun(runData: TaskData, fn: E3Call): Any? {

        // The first argument becomes the function's name, so addEventListener dispatches on the
        // event name. The call returns 1 once the listener is registered.
        if (fn.args.size == 2 && fn.name == "监听" && fn.args[0] is String && fn.args[fn.args.size -1] is E3Function) {
            val fun2 = fn.args[fn.args.size -1] as E3Function
            fun2.name = fn.args[0] as String
            addEventListener(runData, fun2)
            return 1
        }

        if (fn.args.size == 1) {
            // setPar never returns null, so every one-argument call returns here. A number-parsing
            // failure inside setPar propagates as an exception.
            setPar(fn.name, fn.singleArg!!)?.let {
                return it
            }
        }

        if (fn.args.isEmpty()) {
            // getPar returns null only when reflection fails and no view with a matching id tag is
            // found.
            getPar(fn.name)?.let {
                return it
            }
        }

        try {
            return runSuperFun(fn)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any reflection failure, including a missing method, surfaces as an E3Exception
            // naming the call and its arguments.
            throw E3Exception(-1, "未定义功能 ${fn.name}(${fn.args})")
        }
    }

    /**
     * The fixed keys are answered first. "透明度" returns alpha scaled to 0..255, so an alpha of 0.5
     * gives 127.5.
     */
    fun getPar(tag: String): Any? {
        when (tag) {
            "可视" -> return v().visibility == View.VISIBLE
            "左边" -> return (this as View).x
            "顶边" -> return (this as View).y
            "标识" -> return (this as View).getTag(R.id.ID)?.toString() ?: ""
            "数据类型" -> return typeName
            "透明度" -> return v().alpha * 255
            "最少高度" -> return ev.minHeight
            "最大高度" -> return ev.maxHeight
            "最少宽度" -> return ev.minWidth
            "最大宽度" -> return ev.maxWidth
            "面板重力" -> return ev.gravity
            "面板对齐" -> return ev.gravity
            "权重" -> return ev.weight
        }
        try {
            // Otherwise a zero-argument method named by the tag is invoked. A non-null result is
            // returned, and a null result falls through to "".
            val m = JsonUtils.findMethod(this, tag)
            m.invoke(this)?.let {
                return it
            }
        } catch (e: Exception) {
            // When no such method exists, the tag is treated as an id: first this view, then a
            // depth-first search of the children.
            if ((this as View).getTag(R.id.ID) == tag) {
                return this
            }
            if (this is ViewGroup) {
                return getChildView(this, tag)
            }
            return null
        }
        return ""
    }
    /**
     * The x, y and z keys change the view at once on the calling thread. Visibility, background,
     * alpha and tag are deferred through ul. Size, spacing and weight only update `ev` until
     * upViewData applies them.
     */
    fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "左边", "x"-> {
                (this as View).x = toFloat(value)
                return ""
            }

            "顶边", "y" -> {
                (this as View).y = toFloat(value)
                return ""
            }

            "z" -> {
                (this as View).z = toFloat(value)
                return ""
            }

            "可视" -> {
                ul {
                    // "透明" hides the view but keeps its space. A truthy value shows it, and any
                    // other value removes it from layout.
                    if (value == "透明") {
                        v().visibility = View.INVISIBLE
                    } else if (toBoolean(value)) {
                        v().visibility = View.VISIBLE
                    } else {
                        v().visibility = View.GONE
                    }
                }

                return ""
            }

            "内距" -> {
                // Replaces the whole padding array. The single-side keys below overwrite one entry
                // each.
                val paddings = QvUtils.parseSpacing(value)

                ev.paddings = paddings
                return ""
            }

            "左内距" -> {
                // Indices 0..3 are left, top, right and bottom, the order upViewData passes to
                // setPadding. Values are converted from dp to px.
                ev.paddings[0] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "上内距" -> {
                ev.paddings[1] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "右内距" -> {
                ev.paddings[2] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "下内距" -> {
                ev.paddings[3] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "宽度" -> {
                ev.width = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "高度" -> {
                ev.height = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "外距" -> {
                val paddings = QvUtils.parseSpacing(value)
                ev.margins = paddings
                return ""
            }


            "左间距" -> {
                ev.margins[0] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "上间距" -> {
                ev.margins[1] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "右间距" -> {
                ev.margins[2] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "下间距" -> {
                ev.margins[3] = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "背景" -> {
                ul {
                    // While selected, background changes are dropped. setEditer2Sel re-applies
                    // the stored "背景" value on deselect.
                    if (!ev.selected) {
                        if (value == "水波纹") {
                            ViewUtils.setRipple(this as View)
                        } else {
                            (this as View).setBackgroundColor(toColor(value))
                        }
                    }
                }
                return ""
            }

            "面板对齐", "面板重力" -> {
                // The gravity is stored on the UI thread and then applied at once through
                // upViewData. Only FrameLayout and LinearLayout params receive it.
                ThreadUtils.runOnUiThread {
                    ev.gravity = toGravity(value)
                    upViewData()
                }
                return ""
            }

            "透明度" -> {
                ul {
                    // The value is a transparency percentage. 30 gives alpha 0.7, 100 gives 0, and
                    // 0 leaves the view opaque. A non-integer string such as "30.5" throws in
                    // toInt.
                    v().alpha = if (toInt(value) != 0) (1f - toFloat(value) / 100) else 1f
                }
                return ""
            }

            "标识" -> {
                ul {
                    (this as View).setTag(R.id.ID, toStr(value))
                }
                return ""
            }

            "最小宽度" -> {
                ev.minWidth = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "最大宽度" -> {
                ev.maxWidth = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "最小高度" -> {
                ev.minHeight = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "最大高度" -> {
                ev.maxHeight = ViewUtils.dpToPx(toInt(value))
                return ""
            }

            "权重" -> {
                // Takes effect in upViewData only when it is above 0 and the view has LinearLayout
                // params.
                ev.weight = value.toString().toFloat()
                return ""
            }
        }
        try {
            // Unknown keys are tried as a one-argument method. Failures are swallowed, so unknown
            // property writes return "" silently.
            val fun2 = E3Call().apply {
                this.name = tag
                this.args.add(value)
            }

            return runSuperFun(fun2)
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Example: "中下" gives BOTTOM or CENTER_HORIZONTAL. Any unlisted text falls back to top-left.
     */
    fun toGravity(any: Any): Int {
        val gravity: Int = when (any.toString()) {
            "左上" -> Gravity.START or Gravity.TOP
            "右上" -> Gravity.END or Gravity.TOP
            "左下" -> Gravity.START or Gravity.BOTTOM
            "右下" -> Gravity.END or Gravity.BOTTOM
            "中左" -> Gravity.START or Gravity.CENTER_VERTICAL
            "中右" -> Gravity.END or Gravity.CENTER_VERTICAL
            "中上" -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            "中下" -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            "水平居中" -> Gravity.CENTER_HORIZONTAL
            "垂直居中" -> Gravity.CENTER_VERTICAL
            "水平居中靠上" -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            "水平居中靠下" -> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            "垂直居中靠左" -> Gravity.CENTER_VERTICAL or Gravity.START
            "垂直居中靠右" -> Gravity.CENTER_VERTICAL or Gravity.END
            "居中", "中" -> Gravity.CENTER
            else -> Gravity.TOP or Gravity.LEFT
        }
        return gravity
    }

    /**
     * Forwards to 重力.
     */
    @FrameworkTag
    fun 对齐(s: String) {
        重力(s)
    }

    /**
     * Sets the content gravity of TextView views only and leaves ev.gravity untouched. Other views
     * ignore it.
     */
    fun 重力(s: String) {
        if (this is TextView) {
            ul {
                this.gravity = toGravity(s)
            }
        }
    }

    /**
     * Pushes the stored `ev` values onto E3V views. Children are recursed into whether or not this
     * view is an E3V.
     */
    fun upViewData(child: Boolean = true) {
        val view = this as View
        if (this is E3V) {
            view.setPadding(ev.paddings[0] ?: 0, ev.paddings[1] ?: 0, ev.paddings[2] ?: 0, ev.paddings[3] ?: 0)
            val lv = view.layoutParams

            if (lv is ViewGroup.MarginLayoutParams) {
                // Null margin entries leave the existing margin unchanged. Width and height are
                // overwritten from `ev` on every call.
                ev.margins[0]?.let { lv.leftMargin = it }
                ev.margins[1]?.let { lv.topMargin = it }
                ev.margins[2]?.let { lv.rightMargin = it }
                ev.margins[3]?.let { lv.bottomMargin = it }
                lv.width = ev.width
                lv.height = ev.height
            }

            // Zeroing the size along the parent's orientation lets the weight decide it. For
            // example, a horizontal parent gets width 0.
            if (ev.weight > 0 && lv is LinearLayout.LayoutParams) {
                val pvv = view.parent
                if (pvv is LinearLayout) {
                    if (pvv.orientation == LinearLayout.HORIZONTAL) {
                        lv.width = 0
                    } else {
                        lv.height = 0
                    }
                }

                lv.weight = ev.weight
            }

            // -1 means no gravity has been set, so the layout params keep their own gravity.
            if (ev.gravity != -1) {
                if (lv is FrameLayout.LayoutParams) {
                    lv.gravity = ev.gravity
                } else if (lv is LinearLayout.LayoutParams) {
                    lv.gravity = ev.gravity
                }
            }
        }

        if (child && this is ViewGroup) {
            // Each EV child runs upViewData with child = true, so the whole subtree is refreshed.
            this.children.forEach {
                if (it is EV) {
                    it.upViewData()
                }
            }
        }
        // postInvalidate works off the UI thread. Requesting layout on the parent makes the
        // changed margins, size and weight take effect.
        view.postInvalidate()

        view.parent?.requestLayout()
    }

    @FrameworkTag
    fun 刷新视图() {
        if (this is View) {
            // requestLayout is deferred through App.post.
            App.post {
                this.requestLayout()
            }
        }
    }

    fun getChildView(key: String): View? {
        return if (this is ViewGroup) getChildView(this, key)
        else null
    }

    /**
     * Searches depth-first in pre-order and returns the first child whose id tag equals the key,
     * or null when none matches.
     */
    fun getChildView(v: ViewGroup, key: String): View? {

        v.children.forEach { child ->
            if (child.getTag(R.id.ID) == key) return child
            if (child is ViewGroup) {
                getChildView(child, key)?.let {
                    return it
                }
            }
        }
        return null
    }

    fun kill2(v: ViewGroup) {
        // EV children handle their own subtree through onKill. Plain ViewGroups are descended
        // directly.
        v.children.forEach { view ->
            if (view is EV) { view.onKill() }
            else {
                if (view is ViewGroup) {
                    kill2(view)
                }
            }
        }
    }

    fun onKill() {
        if (this is ViewGroup) kill2(this)
        // The flag is set only after all descendants have been killed.
        ev.destroyed = true
    }

    fun pause2(v: ViewGroup) {
        v.children.forEach { view ->
            if (view is EV) view.onPause()
            else {
                if (view is ViewGroup) {
                    pause2(view)
                }
            }
        }
    }

    fun resume2(v: ViewGroup) {
        v.children.forEach { view ->
            if (view is EV) view.onResume()
            else {
                if (view is ViewGroup) {
                    resume2(view)
                }
            }
        }
    }

    fun repar() {
        // Replays every stored key/value pair through setPar, then applies all layout values to
        // the subtree in one pass.
        ev.dataStore.datas.forEach {
            setPar(it.key, it.value)
        }
        upViewData(true)
    }

    /**
     * Same as the TaskData overload, but the child scope is built from explicit coordinates.
     */
    fun runChildEvent(parent: TaskData, x: Float, y: Float, fn: E3Function, vararg parDatas: Any?) {
        runChildEvent(TaskData(parent, x, y), fn, *parDatas)
    }

    fun set2(tag: String, value: Any?) {
        // Null values are skipped rather than sent to setPar.
        if (value == null) return
        setPar(tag, value)
    }

    fun setEditer2Sel(selected: Boolean) {
        // The flag is set before the background is reapplied, so on deselect the "背景" write is not
        // dropped. The highlight is a fixed color.
        ev.selected = selected
        if (selected) {
            (this as View).setBackgroundColor(toColor("#FF3D6AB7"))
        } else {
            // With no stored background, "" reaches toColor and gives 0, a transparent background.
            setPar("背景", ev.dataStore.get("背景") ?: "")
        }
    }

    fun onLoad(callback: ((Int) -> Unit)?)

    /** Calls the public method named by [fn] on this view via reflection. */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun runSuperFun(fn: E3Call): Any? {
        val parTp = mutableListOf<Class<*>>()
        fn.args.forEach { parTp.add(when (it) {
                is Boolean -> Boolean::class.java
                is Int, is Long -> Int::class.java
                is Float -> Float::class.java
                is Double -> Double::class.java
                is String -> String::class.java
                else -> it.javaClass
        })}

        val pars = mutableListOf<Any?>()
        pars.addAll(fn.args.map { if (it is Long) it.toInt() else it })

        if (parTp.isEmpty()) {
            val m = JsonUtils.findMethod(this, fn.name)
            // Null results become "", so callers always get a non-null value.
            return m.invoke(this) ?: ""
        }
        val m  = JsonUtils.findMethod(this,fn.name, *parTp.toTypedArray())

        return m.invoke(this, *pars.toTypedArray()) ?: ""
    }

    /**
     * Defers UI work through App.post.
     */
    fun ul(callback: () -> Unit) {
        App.post(callback)
    }

    /**
     * Runs the callback with the host context through App.runWithActivity.
     */
    fun un(l: (HostContext) -> Unit) {
        App.runWithActivity(l)
    }

    fun onBack(): Boolean

    fun toBoolean(any: Any): Boolean {
        val str = any.toString()
        // Only "true" in any case, "是" and "真" count as true. Everything else is false.
        return str.equals("true", ignoreCase = true) || str == "是" || str == "真"
    }

    fun toInt(any: Any): Int {
        // Throws NumberFormatException for non-integers such as "1.5" or "".
        return any.toString().toInt()
    }

    fun toFloat(any: Any): Float {
        val str = any.toString()
        // An empty string gives 0 instead of a parse error.
        if (str.isEmpty()) return 0f
        return any.toString().toFloat()
    }

    fun toStr(any: Any): String {
        return any.toString()
    }

    fun toColor(any: Any): Int {
        val str = any.toString()
        // An empty string gives 0, which as a color int is fully transparent.
        if (str.isEmpty()) return 0
        return ColorUtils.parseColor(str)
    }
}
