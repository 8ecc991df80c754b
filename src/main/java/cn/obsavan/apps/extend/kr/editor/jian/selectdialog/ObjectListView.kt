/*
 * Lists key/value rows, where each ListItem2 holds a name and an object, and gives each row up,
 * down, delete, name and value controls. Taps on those controls are routed to a
 * SelectListenerAdapter of kind 0. That adapter moves, deletes or edits entries in the shared list
 * that the adapter draws from. get folds the current rows back into an EONObj.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import adapter.BaseViewHolder
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import cn.obsavan.apps.extend.e3.app.ColorPalette
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.listview.ItemAdapter
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.utils.DimenUtils
import jian.syntax.CodeNode
import jian.syntax.ScriptNode
import eon.value.NumberValue
import eon.value.StringValue
import cn.obsavan.toolutils.ViewUtils

class ObjectListView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ListView(context,null) {
    /**
     * This must be set before a value cell is tapped, because SelectListenerAdapter reads it with
     * !! and passes its current data to the selection dialog.
     */
    var editContext:JianEditViewContext? = null

    init {
        applyLayout(ObjectListAdapter(R.layout.kr_jian_dialog_sel_var_eon_edit_item, list), 1, true)
        nAdapter?.apply {
            // Only the five ids listed in clickIds produce child clicks. convert attaches
            // listeners for whatever ids clickIds holds when each row is bound.
            onItemChildClickListener =  SelectListenerAdapter(this@ObjectListView,0)
            clickIds  = intArrayOf(R.id.btnUp,R.id.btnDown,R.id.btnDelete,R.id.ttName, R.id.ttValue)
        }
    }

    class ObjectListAdapter(layoutId:Int, data: MutableList<ListItem2>): ItemAdapter(layoutId, data) {
        override fun convert(helper: BaseViewHolder?, item: ListItem2?) {
            // If either argument is null, the row is returned unbound and keeps whatever it showed
            // before.
            if(helper == null || item == null) return
            clickIds?.let { helper.addOnClickListener(*it) }
            helper.setText(R.id.ttName, item.name)
            val textView = helper.getView<TextView>(R.id.ttValue)
            val obj = item.`object`
            // The value text and its color follow the object's type. A StringValue shows its raw
            // text in the accent color, and a NumberValue shows its number in the info color. A
            // CodeNode shows its text, in the error color for kind "js" and the primary color
            // otherwise. Anything else is shown with toString in the primary color, and a null
            // object prints as "null".
            val txt = when (obj) {
                is StringValue  -> {
                    textView.setTextColor(ColorPalette.accentColor)
                    obj.value
                }
                is NumberValue -> {
                    textView.setTextColor(ColorPalette.infoColor)
                    obj.value.toString()
                }
                is CodeNode -> {
                    if(obj.kind == "js") {
                        textView.setTextColor(ColorPalette.errorColor)
                    } else {
                        textView.setTextColor(ColorPalette.primaryColor)
                    }
                    obj.text
                }
                else -> {
                    textView.setTextColor(ColorPalette.primaryColor)
                    obj.toString()
                }
            }
            textView.text = txt
        }
    }

    /**
     * Rows are copied in list order. A row is skipped if its name is empty or its object is not a
     * ScriptNode, so a row holding a StringValue, for instance, never appears in the result.
     */
    fun get(): EONObj {
        val result = EONObj()
        list.forEach {
            val key = it.name
            val obj = it.`object`
            if(obj !=null && key.isNotEmpty() && obj is ScriptNode) {
                result.put(key, obj)
            }
        }
        return result
    }

    /**
     * The text form is that of the EONObj built by get, so rows that get skips are left out here
     * too.
     */
    override fun toString(): String {
        return get().toString()
    }
}
