/*
 * A list adapter for EONObj items whose row views are built at run time by the script system.
 * onCreateViewHolder parses either the inline script or the module at parserFilePath into a view.
 * Parse errors are gathered into an error text that replaces the view when parsing fails. convert
 * then takes each key of the item's data, looks up the matching child through getPar, and sets it
 * according to the child's type. It also wires click handlers on the tags in clickableViewIds.
 * runData must be set before holders are created; otherwise only error views are produced and
 * convert does nothing.
 */
package cn.obsavan.apps.extend.e3v

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import adapter.BaseItemAdapter
import adapter.BaseViewHolder
class EvListViewAdapter(list: MutableList<EONObj>): BaseItemAdapter<EONObj, BaseViewHolder>(list) {

    var runData: TaskData? = null
    var clickableViewIds: LinkedHashSet<String>? = null
    @JvmField
    var parserFilePath = ""
    var script = ""

    /**
     * Converts a holder's layout position into an index into the data by removing header rows.
     * With headerLayoutCount 1, position 3 gives 2, and a header row at position 0 gives 0 instead
     * of a negative number.
     */
    fun getDataPosition(h: BaseViewHolder): Int = if((h.layoutPosition) >= headerLayoutCount) h.layoutPosition - headerLayoutCount else 0

    fun setParserFilePath(filePath: String) {
        parserFilePath = filePath
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val runData = runData
        if(runData!=null) {
            // Each holder gets its own TaskData built from runData, and the error listener is set
            // on that new object.
            val data = TaskData(runData)
            val b = ArrayList<String>() // 收集解析过程中的错误
            data.listener = object : E3Interpreter.ErrorHandler() {
                override fun onError(e: E3Exception) {
                    // Every error is passed on to runData's own listener and also kept in b so it
                    // can appear in the failure text below.
                    this@EvListViewAdapter.runData!!.getNonNullListener().onError(e)
                    b.add(e.toString())
                }
            }
            // A non-empty script takes precedence, and parserFilePath is only loaded when script
            // is empty.
            val v: Any? = if(script.isNotEmpty()) {
                val tPar = E3Interpreter(data, false)
                tPar.loadView(script)
            } else { // 解析视图模块
                val v = QvUtils.loadModule(parent.context, parserFilePath, data)
                // MKV modules receive onInit(true) and then onLoad with an empty callback before
                // they are used as the row view.
                if(v is MKV) {
                    v.onInit(true)
                    v.onLoad { }
                }
                v
            }

            val view: View
            if(v is View) {
                view = v
            } else {
                // The message starts with the path, followed by each non-empty error and a blank
                // line. The final "\n\n" is trimmed, so errors ["A", ""] leave just "A" after the
                // prefix.
                val vs = "解析视图模块失败 " + parserFilePath + " \n\n "
                val sb = StringBuilder()
                for(s in b) {
                    if(s.isNotEmpty()) {
                        sb.append(s).append("\n\n")
                    }
                }
                if(sb.endsWith("\n\n"))
                    sb.delete(sb.length - 2, sb.length)
                val s = vs + sb.toString()
                val tv = View.inflate(parent.context, R.layout.f_error, null) as TextView
                tv.text = s
                view = tv
            }
            b.clear()

            val h = BaseViewHolder(view)

            // Click listeners are installed only if one is set when the holder is created. The
            // position is computed at click time, so it follows the row after moves.
            if(onItemClickListener!=null) {
                h.itemView.apply {
                    isClickable = true
                    setOnClickListener { onItemClickListener?.onItemClick(this@EvListViewAdapter, it, getDataPosition(h)) }
                }
            }
            if(onItemLongClickListener!=null) {
                h.itemView.apply {
                    isLongClickable = true
                    // A long press counts as handled only when the listener returns true; with no
                    // listener it returns false.
                    setOnLongClickListener { onItemLongClickListener?.onItemLongClick(this@EvListViewAdapter, it, getDataPosition(h)) ?: false }
                }
            }
            return h
        } else {
            // Without runData no parsing happens, and the row is a fixed error text with no click
            // handling.
            val view = View.inflate(parent.context, R.layout.f_error, null) as TextView
            view.setText("加载项目视图失败")
            return BaseViewHolder(view)
        }
    }


    override fun convert(helper: BaseViewHolder, item: EONObj) {
        val obj = item
        val view = helper.itemView
        // Binding happens only for script-built views; error TextViews and binds without runData
        // are left unchanged.
        if(view is EV && runData!=null) {

            val map = obj.getDatas()
            for(u in map) {
                val viewObj = view.getPar(u.key)
                val valueObj = u.value
                when {
                    // A Boolean value sets a CompoundButton's checked state, and a String value
                    // becomes a TextView's text. Keys with no matching child, or children of other
                    // types, are ignored.
                    viewObj is CompoundButton && valueObj is Boolean -> {
                        viewObj.isChecked = valueObj
                    }
                    viewObj is TextView -> {
                        if (valueObj is String) {
                            viewObj.text = valueObj
                        }
                    }
                    viewObj is CompoundButton -> {
                        viewObj.isChecked = (u.value) == true
                    }
                    viewObj is ImageView -> {
                        val value = u.value
                        // For an image, only String values are used; they are resolved against
                        // runData before loading.
                        if (value is String) {
                            Widget.loadImage(
                                mContext,
                                viewObj,
                                runData!!.resolvePath(value),
                                false
                            )
                        }
                    }
                }
            }
            // 设置点击事件
            clickableViewIds?.let { u ->
                for(x in u) {
                    // Tags in clickableViewIds that do not resolve to a View are skipped. The rest report
                    // item clicks with this holder's current data position.
                    val nv = view.getPar(x)
                    if(nv==null || nv !is View)
                        continue
                    if(!nv.isClickable)
                        nv.isClickable = true
                    // Listeners are set again on every bind, replacing those left on a recycled
                    // row, and each reads the holder's current position.
                    nv.setOnClickListener { onItemClickListener?.onItemClick(this@EvListViewAdapter, it, getDataPosition(helper)) }
                    // A long press goes to the child long-click listener instead of the item one,
                    // and returns false when none is set.
                    nv.setOnLongClickListener { onItemChildLongClickListener?.onItemChildLongClick(this@EvListViewAdapter, it, getDataPosition(helper)) ?: false }
                }
            }

            // upViewData on the row runs only after all values and listeners above are applied.
            helper.addOnClickListener()
            (view as EV).upViewData()
            return
        }
        return
    }

}
