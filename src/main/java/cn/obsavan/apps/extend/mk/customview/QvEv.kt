/*
 * Wraps a custom view in a FrameLayout so it can act as an MKV source view, and most MKV hooks do
 * nothing here. Added views become direct children. onLoad reports 50, and when exactly one child
 * is an EV it runs the MKV load, hands the same listener to that child and then reports 100.
 */
package cn.obsavan.apps.extend.mk.customview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.item.NetItem
import okhttp3.Headers
@SuppressLint("ViewConstructor")
class QvEv(context: Context, override val mkv: MkSourceData) : FrameLayout(context), MKV {
    override var ev = EVState()

    override fun setItemInfo(id: Long, parserFilePath: String) {}

    /**
     * No record is kept: this getter returns null and ininRecord ignores its input.
     */
    override val record get(): EONObj? = null

    override val typeName get(): String = "自定义视图"

    override fun ininRecord(obj: EONObj?) {}

    override fun onAddView(view: View) {
        addView(view)
    }

    override fun onBack(): Boolean = false

    override fun onInitView(obj: EONObj?) {}

    override fun onLoad(listener: ((Int) -> Unit)?) {
        listener?.invoke(50)

        // a single EV child is loaded once the parser has finished
        var childEv: EV? = null
        // With no children, several children or a non-EV child, load is never called and progress
        // stays at 50.
        if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is EV) {
                childEv = childAt
            }
        }
        if (childEv != null) {
            load(object : MKV.LoadCallback {
                override fun onLoaded(obj: EONObj, headers: Headers?, netItem: NetItem?) {
                    // The child receives the listener first, so its own progress reports come
                    // before the final 100.
                    childEv?.onLoad(listener)
                    listener?.invoke(100)
                }
            })
        }
    }

    override fun v(): View = this
}
