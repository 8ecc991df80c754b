/*
 * Builds a search panel from the module's config object: text inputs from "输入框", a grid of buttons
 * from "按钮", the "属性" object stored as the "界面" variable, and the "界面操作" operations run at the
 * end. onInit must run first, because it binds the lateinit views that onStartSearch uses. Tapping
 * a button copies each tagged input's text into a new TaskData built from mkv.data. It then loads
 * that button's view module into divResult and, if the module is itself an MKV, initialises and
 * loads it with the callback saved by onLoad.
 */
package cn.obsavan.apps.extend.mk._manban.sousuo

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import okhttp3.Headers
@SuppressLint("ViewConstructor")
class QvSouSuoMianBan(context: Context, override val mkv: MkSourceData): FrameLayout(context), MKV {
    /**
     * These three views are assigned only in onInit, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var divEditor: LinearLayout
    lateinit var listBtn: ListView
    lateinit var divResult: FrameLayout
    var pageIsScroll = false
    /**
     * Saved by onLoad, handed to loaded result modules and invoked with 100 at the end of every
     * search.
     */
    var progressCallback: ((Int) -> Unit)? = null

    override fun onInitView(tag: EONObj?) {}

    override var ev: EVState = EVState()

    override fun onAddView(view: View) {}

    override fun setItemInfo(id: Long, parserFilePath: String) {}

    override val record get(): EONObj? = null

    override val typeName get(): String = "搜索面板模块"

    override fun ininRecord(obj: EONObj?) {}

    override fun onBack(): Boolean = false

    override fun v(): View = this

    override fun onInit(pageIsScroll: Boolean) {
        this.pageIsScroll = pageIsScroll
        // Inflate the main search layout
        inflate(context, R.layout.mk_layout_sousuo_v, this)

        divEditor = this.findViewById(R.id.divEditor)
        listBtn = this.findViewById(R.id.listBtn)
        divResult = this.findViewById(R.id.divResult)
        // Starts with one column; this is replaced below when a button array exists.
        listBtn.setupAdapter(
            R.layout.mk_layout_sousuo_v_btn,
            1
        )
        // Load input fields
        val inputArray = mkv.obj.getArrayObj("输入框")
        // Entries that are not EONObj are skipped.
        inputArray?.datas?.forEach { item ->
            if (item is EONObj) {
                val v = inflate(context, R.layout.mk_layout_sousuo_v_inputview, null)
                val l = v.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.fd)
                l.hint = item.getStr("标题") ?: ""
                val varName = item.getStr("变量名")
                if (varName != null) {
                    // The tag marks this input for onStartSearch; an input without 变量名 is shown
                    // but its text is never passed on.
                    v.setTag(R.id.TAG, varName)
                    val t = v.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.td)
                    t.setText(mkv.getValue(varName) ?: "")
                }
                divEditor.addView(v)
            }
        }

        // Load buttons
        val btnArray = mkv.obj.getArrayObj("按钮")
        if (btnArray != null) {
            // Column count depends on how many buttons there are
            val num = if (btnArray.datas.size > 5) {
                if (btnArray.datas.size in 6..7) {
                    3
                } else if (btnArray.datas.size in 8..11) {
                    4
                } else {
                    5
                }
            } else {
                btnArray.datas.size
            }
            listBtn.setupAdapter(
                R.layout.mk_layout_sousuo_v_btn,
                num
            )
            btnArray.datas.forEach { item ->
                if (item is EONObj) {
                    val btn = ListItem()
                    // A button without 标题 is skipped, so click positions count only the buttons
                    // actually added.
                    btn.name = item.getStr("标题") ?: return@forEach
                    // An empty 视图 is accepted here but rejected with a message when the button is
                    // tapped.
                    btn.t = item.getStr("视图") ?: ""
                    listBtn.add(btn)
                }
            }
        }
        val listAdapter = listBtn.nAdapter
        if (listAdapter != null) {
            listAdapter.setOnItemClickListener { _, view, position ->
                DimenUtils.toggleKeyboard(context, view, true)
                // The position indexes listBtn's items to find the view path stored in t.
                onStartSearch(position)
            }
        }
        // Store the attributes ("属性") as the "界面" variable
        val attrs = mkv.obj.getEONObj("属性")
        if (attrs != null) {
            mkv.data.setVarValue("界面", attrs)
        }
        // Run the view operations ("界面操作")
        val initOps = mkv.obj.getArrayObj("界面操作")
        if (initOps != null) {
            // ResultListener ignores the loaded result, so these operations act only through
            // mkv.data.
            startParser2(mkv.data, initOps, ResultListener())
        }
    }

    override fun onLoad(pro: ((Int) -> Unit)?) {
        super.onLoad(pro)
        this.progressCallback = pro
    }

    fun onStartSearch(i: Int) {
        // Off the main thread the call re-posts itself to the UI thread, because the steps below
        // touch views.
        val dLayout = DimenUtils.isMainThread()
        if (!dLayout) {
            App.runOnUi { onStartSearch(i) }
            return
        }
        val v = listBtn.getItem(i) ?: return

        if (v.t.isEmpty()) {
            App.echo("未设定显示视图")
            return
        }

        divResult.removeAllViews()
        // Input values are written into this TaskData, which is what the result module receives.
        val d = TaskData(mkv.data)
        divEditor.children.forEach { v1 ->
            v1.getTag(R.id.TAG)?.let { varName ->
                val editText = v1.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.td)
                // A missing edit field or null text is stored as an empty string.
                val text = editText?.text?.toString() ?: ""
                d.setVarValue(varName.toString(), text)
            }
        }

        // Render result view
        val resultView: View = try {
            val tmp = QvUtils.loadModuleSafely(context, v.t, d, null)
            // A null load result is shown as an error text view instead of failing the search.
            if (tmp == null) {
                val errorView = inflate(context, R.layout.f_error, null) as TextView
                errorView.text = "读取页面失败  ${v.t}"
                errorView
            } else {
                // If the loaded object is not a View, the cast throws and the catch below shows
                // the error text instead.
                tmp as View
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val errorView = inflate(context, R.layout.f_error, null) as TextView
            errorView.text = "error:${v.t}\n\n${e}"
            errorView
        }
        divResult.addView(resultView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // Nested MKV modules are initialised with pageIsScroll true only after being added, then
        // loaded.
        if (resultView is MKV) {
            resultView.onInit(true)
            resultView.onLoad(progressCallback)
        }
        (resultView as? EV)?.upViewData()

        // Reported even when an error view was shown.
        progressCallback?.invoke(100)
    }

    /**
     * A callback that does nothing, used only for the initial view operations.
     */
    class ResultListener : MKV.LoadCallback {
        override fun onLoaded(result: EONObj, e: Headers?, item: NetItem?) {}
    }

}
