/*
 * Shows a block of script lines as a vertical list of JianLine rows, with a "+" button at the end,
 * and keeps the ContainerNode nData in step with what the rows hold. loadData rebuilds the rows
 * from a BlockNode, addLine wires each row's edit, move and delete actions back into this view,
 * and collectData reads the rows back into a BlockNode. Edits call scheduleUpdate, whose timer
 * later copies collectData into nData, and notifyParent, which asks the enclosing view to refresh.
 * loadData must set listener before addLine, applyAttrFactory or showSelectDialog run, because
 * each of them dereferences it with !!.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.filechooser.KrJian
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherB
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianLine
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianTagViewGroup
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ItemViewUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import eon.node.ContainerNode
import jian.syntax.BlockNode
import jian.syntax.CodeNode
import jian.syntax.Node2
import jian.syntax.ExtendsNode
import jian.syntax.UnknownCommandNode
import jian.attr.ScriptClassLoader

class JianView(context: Context?, attrs: AttributeSet?)
    : LinearLayout(context, attrs) {

    init {
        setBackgroundResource(R.color.back)
        orientation = VERTICAL
        isClickable = true
    }

    var mainClass = false
    var listener: JianEditViewContext? =null

    val nData = ContainerNode()

    /**
     * True while loadData builds rows, so scheduleUpdate and the timer skip syncing partial
     * content into nData.
     */
    var initIng = false
    /**
     * Clears every row and leaves only the "+" button; later rows are inserted before it, so it
     * stays the last child.
     */
    fun addPlusButton(){
        removeAllViews()
        TextView(context).apply {
            setTextColor(App.getColor(R.color.text))
            text = "+"
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.btn_kr_jian_r2)
            layoutParams = ViewGroup.MarginLayoutParams(ViewUtils.dpToPx(60),ViewUtils.dpToPx(25)).apply {
                topMargin = ViewUtils.dpToPx(10)
                rightMargin = ViewUtils.dpToPx(10)
                leftMargin = ViewUtils.dpToPx(10)
                bottomMargin = ViewUtils.dpToPx(10)
            }

            setOnClickListener(EditorClickDispatcherB(this@JianView,1))
            // super.addView bypasses this class's addView override, so the update is scheduled
            // explicitly just below.
            super@JianView.addView(this)
        }
        scheduleUpdate()
        notifyParent()
    }

    var up = false
    var curDataViewHeight = 0

    /**
     * Resets the view, then appends one row per line; a null data leaves only the "+" button.
     */
    fun loadData(data: BlockNode?, editContext: JianEditViewContext, thisContainer: ContainerNode?){
        initIng = true
        addPlusButton()
        if(thisContainer != null)
            nData.parent = thisContainer
        listener = editContext
        data?.lines?.forEach{
            appendLine(it)
        }

        initIng = false
        scheduleUpdate()
    }

    /**
     * Only JianLine children are read, so the "+" button is skipped; a row with no data view
     * contributes an empty CodeNode.
     */
    fun collectData(): BlockNode {
        val k = BlockNode()
        children.forEach {
            if(it is JianLine){
                val b = it.dataView?.collectData()?:CodeNode()
                if(b is UnknownCommandNode && b.node!!.gErrotTips()!=null){
                    // lines that report an error are left out
                }else{
                    k.lines.add(b)
                }
            }
        }
        return k
    }

    /**
     * Sets nData's parent to the class named by obj.superName, resolved against the current code's
     * path.
     */
    fun applyAttrFactory(obj: ExtendsNode){
        // the factory is created once and then kept in the route registry
        val key = ScriptClassLoader::class.java.canonicalName ?: ScriptClassLoader::class.java.name
        val instances = RouteRegistry.instances
        // The registry key is the loader's canonical name, or its binary name when it has no
        // canonical name.
        val factory = if (instances.containsKey(key)) {
            instances[key] as ScriptClassLoader
        } else {
            ScriptClassLoader::class.java.getDeclaredConstructor().newInstance().also { instances[key] = it }
        }
        nData.parent = factory.loadClass(obj.superName,ExtUtils.resolvePath(listener!!.getCode(), obj.superName))
    }

    /**
     * Only single-argument addView calls reach this override; addLine uses the indexed overload
     * and notifies the parent itself.
     */
    override fun addView(child: View?) {
        super.addView(child)
        scheduleUpdate()
    }

    /**
     * An index of -1 appends just before the "+" button; any other index is passed straight to
     * addView.
     */
    fun addLine(index: Int, it: Node2){
        App.runOnUi {
            val cView = this
            JianLine(context).apply{
                itemClickListener = (object :JianLine.ItemClickListener{
                    override fun insertItem() {
                        val idx = indexOfView(this@apply)
                        cView.showSelectDialog(this@apply,idx)
                    }
                    override fun editNotes(cueNotes: String, callback: (String) -> Unit) {
                    }
                    override fun delete() {
                        DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) { t ->
                            if(t == 0){
                                cView.removeView(this@apply)
                                cView.notifyParent()
                            }
                        }
                    }
                    override fun moveUp() {
                        val dIdx = indexOfView(this@apply)
                        if(dIdx > 0){
                            cView.removeView(this@apply)
                            cView.addView(this@apply,dIdx - 1)
                            cView.notifyParent()
                        }
                    }
                    override fun moveDown() {
                        val dIdx = indexOfView(this@apply)
                        // childCount - 2 keeps rows above the "+" button: with three rows plus the
                        // button, childCount is 4, so the last row at index 2 cannot move down.
                        if(dIdx < cView.childCount -2){
                            cView.removeView(this@apply)
                            cView.addView(this@apply,dIdx + 1)
                            cView.notifyParent()
                        }
                    }
                })

                // The callback reports the row's new nodes: none removes the row, one keeps it in
                // place, and extra nodes become new rows directly after it.
                bindData(it,listener!!, nData) { data ->
                    if(data.size == 0){
                        cView.removeView(this@apply)
                        cView.notifyParent()
                    }else if(data.size==1) {
                        if(data[0] is ExtendsNode){
                            cView.applyAttrFactory(data[0] as ExtendsNode)
                        }
                        else cView.scheduleUpdate()
                    }else{
                        if(data[0] is ExtendsNode)
                            cView.applyAttrFactory(data[0] as ExtendsNode)
                        val idx = cView.indexOfView(this@apply)
                        // For a row at index 2 that returns three nodes, data[1] is added at index
                        // 3 and data[2] at index 4.
                        for(d in 1 until data.size){
                            cView.addLine(idx + d, data[d])
                            if(data[d] is ExtendsNode)
                                cView.applyAttrFactory(data[d] as ExtendsNode)
                        }
                        cView.scheduleUpdate()
                    }
                }
                if(index == -1)
                    cView.addView(this,cView.childCount - 1)
                else
                    cView.addView(this, index)

                cView.notifyParent()
            }
        }
    }

    fun appendLine(it:Node2){
        addLine(-1, it)
    }

    /**
     * Writes the current rows into nData at once, without waiting for the timer, and returns it.
     */
    fun syncNData(): ContainerNode {
        nData.addChildren(collectData())
        return nData
    }

    /**
     * Returns -1 when view is not a direct child.
     */
    fun indexOfView(view:View): Int{
        for(n in 0 until childCount){
            if(view == getChildAt(n))
                return n
        }
        return -1
    }

    var upTimer = CountdownTimer(object : CountdownTimer.CountdownListener{
        override fun count(msec: Int) { }

        override fun finish() {
            if(!initIng)
                nData.addChildren(collectData())
        }
    })
    /**
     * Ignored while loadData runs; otherwise the sync happens when upTimer finishes.
     */
    fun scheduleUpdate() {
        if(!initIng){
            upTimer.schedule(1,500)
        }
    }

    /**
     * Parents of any other type are not told about the change.
     */
    fun notifyParent(){
        val parent = parent
        when(parent){
            is KrJian ->{
                parent.requestLayout()
            }
            is JianLine ->{
                parent.refresh()
            }
            is JianTagViewGroup ->{
                parent.notifyParents()
            }
        }
    }

    fun showSelectDialog(v: View, index: Int) {
        // The chosen node is inserted at the clicked row's index, so it lands above that row.
        JianObjectSelectDialog(context,measuredWidth,listener!!).show(ViewUtils.getScreenX(v).toFloat(), ViewUtils.getScreenY(v).toFloat(),null, syncNData(), if (mainClass) 1 else 0) { t,_->
            addLine(index,t)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // once a height is known, the last size is kept while the activity reports the bar as visible
        if(!up && curDataViewHeight != 0){
            val activity = App.getAc()
            if(activity != null && ItemViewUtils.isStatusBarVisible(activity))
                return setMeasuredDimension(measuredWidth, curDataViewHeight)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        curDataViewHeight = measuredHeight
    }

    /**
     * Each child is invalidated directly as well, so it redraws along with this view.
     */
    override fun postInvalidate() {
        super.postInvalidate()
        children.forEach {
            it.invalidate()
        }
    }

    /**
     * Removals made through removeViewAt also schedule a sync; the row handlers use removeView and
     * call notifyParent themselves.
     */
    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        scheduleUpdate()
    }
}
