/*
 * A scroll panel that holds one inner EvLinearLayout and routes every added view into it, so
 * content scrolls as a single column or row. Direction and alignment parameters are applied to the
 * inner layout, and the script function 添加视图 adds views the same way; anything else falls through
 * to the E3V defaults.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState

@SuppressLint("ViewConstructor")
class EvScrollView(context: Context) : NestedScrollView(context), E3V {
    override var ev = EVState()
    val root: EvLinearLayout = EvLinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    init {
        // Because child equals root, this goes to the NestedScrollView itself, which accepts only
        // one direct child.
        addView(root)
    }

    override val typeName get(): String = "滚动面板"

    override fun setItemInfo(id: Long, fileName: String) {}

    override fun upViewData(skipChildren: Boolean) {
        super.upViewData(skipChildren)
        // The panel's own data is refreshed first, then the inner layout's, unless children are
        // skipped.
        if (!skipChildren)
            root.upViewData(skipChildren)
    }

    // Only the inner layout is attached to the scroll view itself; every other child goes into it.
    override fun addView(child: View) = ul {
        if(child == root)
            super.addView(child)
        else
            root.addView(child)
    }

    /**
     * The width and height are dropped, so the view gets the inner layout's default size.
     */
    override fun addView(view: View?, width: Int, height: Int) = ul {
        if(view == root)
            super.addView(view)
        else
            root.addView(view)
    }

    override fun onBack(): Boolean = false

    override fun v(): View = this

    override fun 点击() {}

    override fun 长按() {}

    override fun setPar(tag: String, value: Any): Any? = when(tag){
        "方向" -> {
            // Any value other than 水平 sets the layout to vertical.
            ul { if (toStr(value) == "水平") { App.post { root.orientation = LinearLayout.HORIZONTAL } } else { App.post { root.orientation = LinearLayout.VERTICAL } } }
            this
        }
        "对齐", "重力" -> {
            ul { root.gravity = toGravity(value) }
            this
        }
        else -> {
            super.setPar(tag, value)
        }
    }

    @Throws(E3Exception::class)
    override fun gFun(runData: TaskData, fn: E3Call) = fun(): Any? {
        if(fn.name == "添加视图") {
            val obj = fn.getSingleArg()
            // A non-View argument yields null instead of an error.
            if(obj !is View) return null
            val v = obj
            addView(v)
            return true
        }
        return super.gFun(runData, fn)
    }()

}
