/*
 * Hosts a visual script editor for one file: a JianView inside a NestedScrollView, with an
 * ECodeEditView stacked over it that stays hidden until attach shows it. The init block builds
 * three collaborators in order: listener serves the JianView, krListener is the InputEditor, and
 * KrJianMkListener reads both back from this instance. File-path prompts from both objects go to
 * pickFileWithExt. After construction, a task passed to App.post parses the file at fileData.path,
 * appends its lines to the view and puts an ExtendsNode at index 0. refresh writes the collected
 * tree back to the same path.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.KR
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import jian.attr.ScriptClassLoader
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.mk.MkListener as MkEditor
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ItemViewUtils

import com.blankj.utilcode.util.FileIOUtils

import eon.node.ContainerNode

import app.jian.builder.JianAstBuilder

import jian.syntax.BlockNode
import jian.syntax.ExtendsNode
import jian.syntax.ImportNode
import jian.syntax.Node2
import jian.syntax.ScriptNode
import android.app.Activity

/**
 * Implements KR for fileData; parserErrorCallback receives the text of any E3Exception raised
 * while the file is loaded.
 */
@SuppressLint("ViewConstructor")
class KrJian(
    context: Context,
    override var fileData: KR.FileData,
    val parserErrorCallback: (String) -> Unit
) : FrameLayout(context), KR {

    lateinit var jianView: JianView
    lateinit var mCoder: ECodeEditView

    /**
     * Assigned after listener in init; listener's getCode reads it only when called, so it is set
     * by then.
     */
    val krListener: InputEditor
    var listener: JianEditViewContext? = null
    val mkListener: MkEditor

    init {
        jianView = JianView(context, null)
        mCoder = ECodeEditView(context)

        jianView.mainClass = true

        val nsv = NestedScrollView(context)
        nsv.addView(jianView)
        addView(nsv)

        // Added after the scroll view, so within the FrameLayout it is drawn on top; it starts
        // GONE and only attach makes it visible.
        addView(mCoder)
        mCoder.isClickable = true
        mCoder.visibility = View.GONE

        // Built once from every registered ScriptClassLoader type, then added to the refs of each
        // snapshot returned by getCurrentData.
        val imports = ArrayList<ImportNode>()
        val loader = RouteRegistry.getAttrFactory(ScriptClassLoader::class.java)
        loader.allTypes().forEach {
            imports.add(ImportNode(it.name))
        }

        listener = object : JianEditViewContext {
            override fun showInputDialog(
                x: Float,
                y: Float,
                def: String,
                s: Boolean,
                callback: (String) -> Unit
            ) {
                pickFileWithExt(x,y,def, s, callback)
            }

            override fun getCurrentData(): ContainerNode {
                val r = jianView.syncNData()
                imports.forEach {
                    r.refs.add(it)
                }

                return r
            }

            override fun getCode(): String {
                // Returns the file path through krListener.getTitle, not the script text.
                return krListener.getTitle()
            }

            override fun askText(str: String, callback: (String) -> Unit) {
                // 类型 5 为 E3 参数
                mkListener.showEditor(
                    CodeEditResult(5, str), null) {
                    // Only a result whose kind is still 5 reaches the callback; any other kind
                    // shows a message and the callback is not called.
                    if (it.kind != 5) {
                        DiaUtils.showText("仅支持E3参数")
                    } else {
                        callback.invoke(it.text)
                    }
                }
            }

            override fun insertNode(
                x: Float,
                y: Float,
                data: ContainerNode,
                node: ScriptNode,
                callback: (ScriptNode) -> Unit
            ) {
                super.insertNode(x, y, data, node, callback)
            }

            override fun insertStatement(
                x: Float,
                y: Float,
                data: ContainerNode,
                blockNode: BlockNode,
                callback: (BlockNode) -> Unit
            ) {
                super.insertStatement(x, y, data, blockNode, callback)
            }
        }
        // Starts from an empty ContainerNode; the file's lines arrive later through the posted
        // parse task.
        jianView.loadData(null, listener!!, ContainerNode())

        krListener = object : InputEditor() {
            override fun getVersion(): Long {
                // The version reported is the file's storageId.
                return fileData.storageId
            }

            override fun getTitle(): String {
                return fileData.path
            }

            override fun getLabel(path: String): String {
                return toAbsolutePath(path)
            }

            override fun showTextImpl(
                x: Float,
                y: Float,
                def: String,
                s: Boolean,
                callback: (String) -> Unit
            ) {
                pickFileWithExt(x,y,def, s, callback)
            }

            override fun showMenu(
                x: Float,
                y: Float,
                def: Boolean,
                defaultValue: String,
                callback: (String) -> Unit
            ) {
                chooseSource(x,y,def, defaultValue, callback)
            }

            override fun insertAt(
                x: Float,
                y: Float,
                def: CodeEditResult,
                callback: (CodeEditResult) -> Unit
            ) {
                // Function insertion goes to E3FunEditUtils.selectFun, with this view passed as
                // the host.
                E3FunEditUtils.selectFun(x,y,this@KrJian,def, callback)
            }

            override fun attach(
                def: CodeEditResult,
                d: ContainerNode?,
                callback: (CodeEditResult) -> Unit
            ) {
                // Makes the overlaid code editor visible and binds def and d to it, with
                // mkListener handling its editing requests.
                mCoder.visibility = View.VISIBLE
                mCoder.bindData(def,d,mkListener, callback)
            }

        }
        // Created last, because KrJianMkListener reads owner.listener and owner.krListener, and
        // both are assigned by this point.
        mkListener = KrJianMkListener(this)

        App.post {
            var extendsNode: ExtendsNode? = null

            try {
                val parser = JianAstBuilder()
                val result = parser.parse(FileIOUtils.readFile2String(getCurrentPath()))

                // A null parse result adds no lines; ExtendsNode lines are kept out of the body,
                // and if several appear the last one is kept.
                result?.lines?.forEach {
                    if (it is ExtendsNode) {
                        extendsNode = it
                    } else {
                        jianView.appendLine(it)
                    }
                }
            } catch (e: E3Exception) {
                parserErrorCallback.invoke(e.toString())
            }

            // With no parsed header, for example after a parse error or for a file without one, a
            // default ExtendsNode("功能类") is used.
            if (extendsNode == null) {
                extendsNode = ExtendsNode("功能类")
            }

            // The header is inserted at index 0, ahead of the body lines appended above, and
            // applyAttrFactory is then run on it.
            jianView.addLine(0, extendsNode!!)
            jianView.applyAttrFactory(extendsNode!!)
        }
    }

    override fun getCurrentPath(): String {
        return fileData.path
    }

    override fun pickFile(x: Float, y: Float,callback: (String) -> Unit) {
        pickFileDefault(x,y,callback)
    }

    override fun toRelativePath(path: String): String {
        return super.toRelativePath(path)
    }

    override fun refresh() {
        // Overwrites the file at getCurrentPath with the text of collectData().toStr(0).
        FileIOUtils.writeFileFromString(getCurrentPath(), jianView.collectData().toStr(0))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // While curHeight is 0, the measure is passed straight to FrameLayout.
        if(curHeight==0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        if(getHeight() ==0){
            return
        }

        if(curHeight!=height){
            val c = App.getContext()

            if(c is Activity && ItemViewUtils.isStatusBarVisible(c)){
                return
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            curHeight = height
        }

    }

    /**
     * Read by onMeasure; starts at 0.
     */
    var curHeight = 0

    fun setInit(b: Boolean) {
    }
}
