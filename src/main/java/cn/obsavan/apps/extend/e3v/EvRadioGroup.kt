/*
 * Exposes a RadioGroup to the script layer through E3V; setPar applies "重力" and "对齐" as gravity,
 * and every other tag, as well as all getPar reads, goes to the E3V defaults.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RadioGroup
import cn.obsavan.apps.extend.e3v.ev.EVState
import annotations.ClickMarker
@SuppressLint("ViewConstructor")
class EvRadioGroup(context: Context) : RadioGroup(context), E3V {

    override val typeName = "单选框组"

    override var ev = EVState()

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    override fun onBack(): Boolean {
        return false
    }

    override fun v(): View {
        return this
    }

    override fun getPar(tag: String): Any? {
        return super.getPar(tag)
    }

    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "重力", "对齐" -> {
                ul {
                    setGravity(toGravity(value))
                }
                return this
            }
        }
        return super.setPar(tag, value)
    }

    @ClickMarker
    override fun 点击() {

    }

    @ClickMarker
    override fun 长按() {

    }

}
