/*
 * Inflates the attribute panel layout, binds its views, and shows the attributes of one E3V
 * control at a time in the setup view. A control reaches it in one of three ways: directly,
 * through a dash-separated child-index path from the listener's root group, or from the setup
 * view's own selection callback. curEv holds the control being shown, and collectEvList marks it
 * as selected when it builds the indented control tree for the drag listener's dropdown. The
 * listener must be assigned before any method that uses it is called. Refresh callbacks are
 * debounced through mHandler as message 50.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.TagHandlerCallback
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import com.blankj.utilcode.util.ThreadUtils

@SuppressLint("SetTextI18n")
/**
 * E-View 属性面板主控制器。
 *
 */
class EvAttrPanelView @JvmOverloads constructor(context: Context,attrs: AttributeSet?=null,defStyle:Int=0):FrameLayout(context,attrs,defStyle) {

    /**
     * All view fields are bound in init right after the inflate, so the layout must contain every
     * one of these ids.
     */
    var btnEv:View
    val listEv:ListView
    val divEv:ViewGroup
    var btnDraw:ImageView
    val ttEvName:TextView
    val btnExit:ImageView
    val setupView:EvrAttrSetupView


    /**
     * Used by showEvAttributes, setPath and the drag listener's tap; reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var listener:EvAttrPanelListener

    init {
        inflate(context, R.layout.qr_ev_layout_attr,this)
        btnEv = findViewById(R.id.btnEV)
        ttEvName = findViewById(R.id.ttEvName)
        btnExit = findViewById(R.id.btnExit)
        setupView = findViewById(R.id.attrView)
        btnDraw = findViewById(R.id.btnDraw)
        listEv = findViewById(R.id.listEv)
        divEv = findViewById(R.id.divEv)

    }

    var curEv: E3V?=null
    val configTag="config_extend"
    val copyattr= hashMapOf<String,Any>()

    /**
     * Built with the constructor that takes only a callback, so it posts to the looper of the
     * thread that constructs the panel.
     */
    val mHandler: Handler = Handler(TagHandlerCallback(this,1))

    /**
     * 暴露事件。
     *
     */
    interface EvAttrPanelListener{
        /** 获取当前编辑上下文。 */
        fun getEditorContext():InputEditor
        /** 获取画布根容器。 */
        fun getRootGroup(): ViewGroup
        /** 选中事件回调。 */
        fun onEvSelected(v: E3V)
        /** 路径跳转成功回调。 */
        fun onPathApplied()
        /** 设置面板通知回调。 */
        fun onSetupDismissed()
    }

    /**
     * 获取某个属性的数据是什么。
     * @param ev 要操作的控件。
     * @param aName 属性名字。
     */
    fun getAttrValue(ev: E3V, aName:String): Any? {
        return  ev.ev.eon[aName]
    }

    /** 递归收集容器内的所有控件，按层级加入列表。 */
    fun collectEvList(list: ArrayList<ListItem2>, group: ViewGroup, level:Int){
        // Depth-first, parent before children: only E3V children are listed, and only E3V groups
        // are descended into, so a plain ViewGroup hides everything below it. For example, group A
        // holding B gives A at level 0, then B at level 1.
        for (v in group.children){
            if(v is E3V){
                val item= ListItem2()
                item.putValue("level",level)
                item.putValue("ev",v)
                item.putValue("name",
                    ((getAttrValue(v,"标识") as? String)?.takeIf { str -> str.isNotEmpty() } ?: "未命名") + "(${v.typeName})"
                )
                item.putValue("id", v.ev.eon.str("标识",""))
                item.selected = (v == curEv)
                var s=""
                // Indent prefix: level 2 yields " --  -- ", level 0 an empty string.
                for (n in 0 until level) s += " -- "
                item.putValue("msg",s)
                list.add(item)
                if(v is ViewGroup){
                    collectEvList(list,v,level+1)
                }
            }
        }
    }

    /**
     * 显示指定的控件属性设置面板。
     * @param ev 要设置的控件。
     */
    fun showEvAttributes(ev: E3V){
        // Clears and hides the control-tree dropdown so the old list is not left open over the new
        // control.
        listEv.list.clear()
        divEv.visibility=View.GONE
        this.curEv=ev
        ThreadUtils.runOnUiThread(DispatchRunnable(this, ev, 0))
        setupView.showAttrs(ev,listener.getEditorContext(),object :EvrAttrSetupView.Listener{
            override fun onRefresh(){
                val oo=getAttrValue(ev,"标识")
                // Re-titles through DeferredAction action 0 on the UI thread, but only when 标识 is
                // a String and differs from the current title text.
                if (ttEvName.text.toString() != oo && oo is String) {
                    ThreadUtils.runOnUiThread(
                        DeferredAction(
                            target = this@EvAttrPanelView,
                            value = oo,
                            extra = ev,
                            action = 0
                        )
                    )
                }

                // Debounce: each refresh drops the pending message 50 and schedules a new one 300
                // ms later, so a burst of refreshes yields one message after the last.
                if(mHandler.hasMessages(50)) mHandler.removeMessages(50)
                val message= Message()
                message.what=50
                mHandler.sendMessageDelayed(message,300)
            }

            // The listener is told first, then the panel switches curEv to v and rebuilds the
            // setup view for it.
            override fun onSelected(v: E3V) {
                listener.onEvSelected(v)
                showEvAttributes(v)
            }

            override fun onChanged() {
                listener.onSetupDismissed()
            }

        })
    }

    /**
     * 通过控件路径跳转并展示属性。
     * @param path 控件路径，例如“0-1-2”。
     */
    fun setPath(path: String){
        if (path.isEmpty()) {
            return
        }

        // The "0-" prefix makes the walk always start at child 0 of the root group; "1-2" becomes
        // 0, 1, 2. Empty parts such as in "1--2" are skipped, and a non-numeric part throws
        // NumberFormatException.
        val parts = "0-$path".split("-")
        var node: View = listener.getRootGroup()

        for (part in parts) {
            if (part.isEmpty()) {
                continue
            }

            val index = part.toInt()
            // The walk stops silently, showing nothing, if a step lands on a view that has no
            // children.
            val parentGroup = node as? ViewGroup ?: return

            // An out-of-range index makes getChildAt return null, which is not a ViewGroup, so the
            // walk breaks and keeps the last node reached.
            if (parentGroup.childCount > index || parentGroup.getChildAt(index) is ViewGroup) {
                node = parentGroup.getChildAt(index)
            } else {
                break
            }
        }

        // Only an E3V end node is shown and reported through onPathApplied; any other view is
        // ignored.
        if (node is E3V) {
            showEvAttributes(node)
            listener.onPathApplied()
        }
    }
}
