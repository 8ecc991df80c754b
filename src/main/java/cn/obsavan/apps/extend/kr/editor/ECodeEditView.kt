/*
 * Edits a piece of code either as plain text in a code editor or, for kind 5, as lines in a block
 * view, and hands the result back through a callback. bindData loads a CodeEditResult and chooses
 * the type label and which editor is shown. The type button switches type and moves content
 * between the block view and the text editor. The complete button reads from whichever editor is
 * visible into the shared nContent, invokes the stored callback and hides the panel. The
 * write/click choice for kind 5 is saved in preferences and restored at construction.
 */
package cn.obsavan.apps.extend.kr.editor

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.jian.builder.JianAstBuilder
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.mk.MkListener as MkEditor
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.apps.data.AppData
import com.github.ahmadaghazadeh.editor.processor.language.CodeLanguage
import eon.node.ContainerNode
import jian.syntax.ExtendsNode

@SuppressLint("SetTextI18n")
open class ECodeEditView(context: Context?) : LinearLayout(context) {

    lateinit var codeEdit: ETextCodeEditView
    lateinit var jianView: JianView
    lateinit var jianViewScroll: NestedScrollView
    lateinit var ttType: TextView

    /**
     * One result object reused across every bind; complete overwrites its kind and text before
     * passing it to the callback.
     */
    var nContent: CodeEditResult
    var classAttr: ContainerNode? = null

    lateinit var e3tool: View
    lateinit var e3tool_click: TextView
    lateinit var e3tool_write: TextView

    /**
     * Each assignment re-applies the colors, swaps which editor is visible and saves the value, so
     * assigning the property to itself refreshes the display.
     */
    var e3EditMode2Write: Boolean = true
        set(value) {
            field = value
            val blueM = App.getColor(R.color.back)
            val blue = App.getColor(R.color.select)

            val textC = App.getColor(R.color.text)
            val backM = App.getColor(R.color.back2)

            if (value) {
                e3tool_write.setTextColor(blue)
                e3tool_write.setBackgroundColor(blueM)
                e3tool_click.setTextColor(textC)
                e3tool_click.setBackgroundColor(backM)
                jianViewScroll.visibility = View.GONE
                codeEdit.visibility = View.VISIBLE
            } else {
                e3tool_click.setTextColor(blue)
                e3tool_click.setBackgroundColor(blueM)
                e3tool_write.setTextColor(textC)
                e3tool_write.setBackgroundColor(backM)
                jianViewScroll.visibility = View.VISIBLE
                codeEdit.visibility = View.GONE
            }
            SetupPrefs.putBoolean("ECodeEditViewE3InputMode2Write", value)
        }

    /**
     * The block-view context is built and loadData is called only on the first bind, so later
     * binds do not pass their attr to loadData. A kind of -1 marks a block-only session and is
     * rewritten to 5 on the caller's object.
     */
    fun bindData(data: CodeEditResult, attr: ContainerNode?, listener: MkEditor, callback: (CodeEditResult) -> Unit){
        if(jianListener==null){
            jianListener = object :JianEditViewContext {
                override fun askText(str: String, callback: (String) -> Unit) {
                    DiaUtils.showInputText(App.getStringRes(R.string.命名),"",str,callback)
                }
                override fun showInputDialog(x: Float, y: Float, text: String, multiline: Boolean, callback: (String) -> Unit) {
                    listener.showStringEditView(x,y,text,callback)
                }

                override fun getCurrentData(): ContainerNode {
                    return jianView.syncNData()
                }

                override fun getCode(): String {
                    // Relies on getSource() returning non-null here.
                    return listener.getSource()!!.title
                } }
            jianView.loadData(null, jianListener!!, attr)
        }

        classAttr=attr
        nContent.kind=data.kind
        nContent.text = data.text
        codeEdit.qrListener = listener
        coderListener=callback
        onlyJian = data.kind == -1

        if(onlyJian)
            data.kind=5

        // DEFAULT_VALUE is 0, so curCodeType equals the kind, for example 6 for JS.
        curCodeType=data.kind+DEFAULT_VALUE
        when(data.kind){
            // A kind not listed here leaves the label from the previous bind.
            0->ttType.setText("文本")
            5->ttType.setText("简")
            6->ttType.setText("JS")
            12->ttType.setText("E2")
            13->ttType.setText("布局")
        }
        if (data.kind == 5){
            // Self-assignment runs the setter, which shows the editor matching the saved mode
            // before content is loaded.
            e3EditMode2Write = e3EditMode2Write
            if (!e3EditMode2Write){
                setJianData(data.text)
            } else {
                codeEdit.setText(data.text)
            }
        } else {
            jianViewScroll.visibility = View.GONE
            codeEdit.visibility = View.VISIBLE
            codeEdit.setText(data.text)
        }
        updateE3ToolVisibility()
    }

    fun updateE3ToolVisibility() {
        // Keyed on the label text rather than curCodeType, so the label must be set first.
        e3tool.visibility = if (ttType.text.toString() == "简") View.VISIBLE else View.GONE
    }

    init {
        this.isClickable = true
        nContent=CodeEditResult()
        // The layout must be inflated before any findViewById below.
        inflate(context, layout, this)

        this.codeEdit = findViewById<ETextCodeEditView>(R.id.coder)
        this.jianView = findViewById<JianView>(R.id.jianView)
        this.jianViewScroll = findViewById<NestedScrollView>(R.id.jianViewScroll)
        this.ttType=findViewById(R.id.ttType)

        findViewById<View>(R.id.btnComplete).setOnClickListener {
            nContent.kind=curCodeType
            nContent.text = when{
                    // The block view's content is serialized with toStr(0) when it is on screen;
                    // otherwise the editor's text is used.
                    jianViewScroll.visibility==View.VISIBLE->jianView.collectData().toStr(0)
                    else->codeEdit.codeText
                }
            coderListener?.invoke(nContent)
            visibility=View.GONE
        }
        findViewById<View>(R.id.btnExit).setOnClickListener {
            visibility=View.GONE
        }
        findViewById<View>(R.id.btnType).setOnClickListener {
            val types = mutableListOf<String>()
            val types2 = mutableListOf<Int>()
            // A block-only session offers only 简; otherwise 文本 and JS are offered, plus E2 in
            // debug mode.
            if(onlyJian){
                types.add("简") ; types2.add(5)

            }else {
                types.add("文本") ; types2.add(0)

                types.add("JS") ; types2.add(6)
                if(AppData.debugMode){types.add("E2") ; types2.add(12)}
            }
            DiaUtils.showRadioForView(it, { index: Int ->
                ttType.setText(types[index])
                curCodeType=types2[index]
                updateE3ToolVisibility()
                // Choosing any entry but the first while the block view is shown copies its
                // serialized content into the text editor. Otherwise, in write mode with the block
                // view shown the content is also serialized. In every other case the editor text
                // is parsed into the block view, and the self-assignment then restores the
                // visibility for the current mode.
                if(index > 0 && jianViewScroll.visibility == View.VISIBLE) {
                    codeEdit.setText(jianView.collectData().toStr(0))
                } else {
                    if (e3EditMode2Write && jianViewScroll.visibility == View.VISIBLE)
                        codeEdit.setText(jianView.collectData().toStr(0))
                    else
                        setJianData(codeEdit.codeText)
                    e3EditMode2Write = e3EditMode2Write
                }
            }, *types.toTypedArray())
        }
        codeEdit.setLanguage(CodeLanguage())

        e3tool = findViewById(R.id.e3tool)
        e3tool_write = findViewById(R.id.e3tool_write)
        e3tool_click = findViewById(R.id.e3tool_click)

        visibility = View.GONE
        e3tool_write.setOnClickListener { e3EditMode2Write = true }
        e3tool_click.setOnClickListener { e3EditMode2Write = false }
        // Must run after the views above are found, because the setter touches them; defaults to
        // write mode.
        e3EditMode2Write = SetupPrefs.getBoolean2("ECodeEditViewE3InputMode2Write", true)
    }

    /**
     * Read while this constructor runs, so an override executes before any subclass fields are
     * initialized.
     */
    open val layout:Int
        get(){return R.layout.krmk_coder}

    // Parses the script in the background, then adds every line except extends declarations on the main thread.
    fun setJianData(value: String) {
        jianViewScroll.visibility = View.VISIBLE
        jianView.addPlusButton()
        // Parsing happens off the main thread. postInvalidate runs on the UI thread even when
        // parsing yields null and nothing is appended.
        App.runOnFixedThread {
            val k= JianAstBuilder().parse(value)
            App.runOnUi {
                k?.lines?.forEach {
                    if (it !is ExtendsNode) {
                        jianView.appendLine(it)
                    }
                }
                jianView.postInvalidate()
            }
        }

    }
    /**
     * Null until the first bindData call builds it.
     */
    var jianListener:JianEditViewContext?=null
    var coderListener:((CodeEditResult) -> Unit)?=null

    /**
     * Set when a bind passes kind -1; it limits the type menu to 简.
     */
    var onlyJian = false
    /**
     * The kind written into nContent on complete; it is updated by bindData and by the type menu.
     */
    var curCodeType = 0

    companion object {
        @JvmField
        val DEFAULT_VALUE: Int = 0
    }
}
