/*
 * Builds a vertical list of collapsible sections, each hosting a child module loaded from the path
 * stored in the "视图" key of the "界面" variable. onInit sets up the root container, stores "属性" as
 * the "界面" variable, runs the "界面操作" steps, then reads the child path or shows an error view.
 * onLoad rewrites the "表项" loops in "数据", runs the load, and builds one section per resulting
 * entry. It attaches the sections on the UI thread and then loads each child one after another off
 * the main thread, reporting progress from 50 to 100. onInit must have set the child path before
 * onLoad can create any section.
 */
package cn.obsavan.apps.extend.mk._manban.biaoqianji

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.jusou.R

import okhttp3.Headers
@SuppressLint("ViewConstructor")
class QvBiaoQianKuai(context: Context, override val mkv: MkSourceData) : LinearLayout(context), MKV {

    override var ev = EVState()
    lateinit var mRoot: LinearLayout
    /**
     * Set in onInit's callback and read by createView; while it is empty, no section can host a
     * child module.
     */
    private var childMkPath = ""

    override fun onAddView(view: View) {}

    @SuppressLint("SetTextI18n")
    override fun onInit(isData: Boolean) {
        orientation = VERTICAL
        // A standalone block scrolls by itself, while a block created with isData true uses itself
        // as root, as the sections built here do when onInit(true) is called on their children.
        if (!isData) {
            val mScr = NestedScrollView(context)
            mRoot = LinearLayout(context).also {
                it.orientation = VERTICAL
            }
            mScr.addView(mRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            mScr.isNestedScrollingEnabled = true
            addView(mScr, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        } else{
            mRoot = this
        }
        // Stored before the parser runs so that the "界面操作" steps can read or change the "界面"
        // variable.
        mkv.obj.getEONObj("属性")?.let {
            mkv.data.setVarValue("界面", it)
        }

        startParser2(mkv.data, mkv.obj.getArrayObj("界面操作") ?: EONArray(), object : MKV.LoadCallback {
            @SuppressLint("SetTextI18n")
            override fun onLoaded(result: EONObj, u: Headers?, netItem: NetItem?) {
                val mkData = mkv.data
                val pxObj = mkData.vars["界面"]
                if (pxObj is EONObj) {
                    childMkPath = pxObj.getStr("视图") ?: ""
                    if (childMkPath.isEmpty()) {
                        val msg = App.getStringRes(R.string.无效的页面配置)
                        val tv = View.inflate(context, R.layout.f_error, null) as TextView
                        tv.text = msg
                        addView(tv)
                        return
                    }
                } else {
                    val msg = App.getStringRes(R.string.无效的页面配置)
                    val tv = View.inflate(context, R.layout.f_error, null) as TextView
                    tv.text = msg
                    addView(tv)
                }
            }
        })
    }

    override fun onInitView(o: EONObj?) {}

    override val record get(): EONObj? {
        return null
    }

    override fun onBack(): Boolean {
        return false
    }

    override val typeName get(): String {
        return "标签块模块"
    }

    override fun v(): View {
        return this
    }

    override fun ininRecord(obj: EONObj?) {}

    @SuppressLint("InflateParams")
    private fun createView(index: Int, code: String, name: String): View? {
        // The "hidediv" header toggles the "frame" that holds the child module.
        val v = View.inflate(context, R.layout.kz_mk_bqk_v_c, null)
        v.findViewById<View>(R.id.hidediv).setOnClickListener {
            ViewUtils.toggleView(it, v.findViewById<View>(R.id.frame))
        }
        v.findViewById<TextView>(R.id.name).text = name
        val obj = EONObj()
        obj.put("索引", index.toString())
        obj.put("源", code)
        // The child receives its position as "索引" and its entry's "源". If loading fails, null is
        // returned and the entry gets no section.
        val ev = QvUtils.loadModuleSafely(context, childMkPath, mkv.data, obj) ?: return null
        v.findViewById<FrameLayout>(R.id.frame).addView(ev as View)
        return v
    }

    override fun onLoad(b: ((Int) -> Unit)?) {
        System.currentTimeMillis()
        // Without a "数据" array, nothing is loaded and the progress callback is never called.
        val o = mkv.obj.getArrayObj("数据") ?: return
        o.datas.forEach { fv ->
            if(fv is EonK2V) {
                if(fv.name == "表项" && fv.value is ForVarObj) {
                    val fv1 = fv.value as ForVarObj
                    val chile = fv1.chile
                    if(chile != null) {
                        // an empty "源" entry keeps the default source from being added
                        var isF = false
                        chile.datas.forEach {
                            if(it is EonK2V && it.name == "源") {
                                val v = it.value?.toString() ?: ""
                                // Values that hold only whitespace count as blank, because every
                                // whitespace character is removed before the comparison.
                                if(v.isEmpty() || v.replace("\\s".toRegex(),"") == "" || v == ".all()") {
                                    isF = true
                                }
                            }
                        }
                        if(isF) {
                            return@forEach
                        }
                    }
                    // Every 表项 loop body gets ".all()" appended unless it holds a blank 源 or already has it.
                    fv1.add(EonK2V("源", ".all()"))
                }
            }
        }
        load(object : MKV.LoadCallback {
            @SuppressLint("SetTextI18n")
            override fun onLoaded(result: EONObj, u: Headers?, netItem: NetItem?) {
                result.getArrayObj("表项")?.let {
                    val v = ArrayList<View>()
                    var index = 0
                    it.datas.forEach {d ->
                        if(d is EONObj) {
                            val source = d.getStr("源") ?: ""
                            val name = d.getStr("标题") ?: ""
                            createView(index, source, name)?.let {v1 ->
                                v.add(v1)
                            }
                            // The index also advances for entries whose section failed, so "索引"
                            // keeps each entry's position in "表项".
                            index++
                        }
                    }
                    App.runOnUi {
                        // Clearing first lets a repeated onLoad replace the old sections rather
                        // than add to them.
                        mRoot.removeAllViews()
                        v.forEach { v1 ->
                            mRoot.addView(v1)
                            val v2 = v1.findViewById<ViewGroup>(R.id.frame)?.getChildAt(0)
                            if(v2 is MKV) {
                                // Each child is initialised in data mode, so it lays out directly
                                // in its frame without its own scroll view.
                                v2.onInit(true)
                            }
                        }

                        // If no section was created, the progress callback is never called from
                        // here.
                        if(v.size > 0) {
                            onLoad(v, 0, b)
                        }
                    }
                }
            }
        })
    }

    private fun onLoad(v: List<View>, pos: Int, b: ((Int) -> Unit)?) {
        b?.let {
            // Progress is reported before the bounds check, so the final call reports 100. With 4
            // sections, pos 0 gives 50, pos 2 gives 75 and pos 4 gives 100.
            it(pos * 50 / v.size + 50)
        }

        if (pos >= v.size) {
            return
        }
        // Calls made on the main thread are re-posted to App's fixed thread, so the children load
        // one by one off the UI thread.
        if(DimenUtils.isMainThread()) {
            App.runOnFixedThread {
                onLoad(v, pos, b)
            }
            return
        }

        val c = v[pos]
        val v2 = c.findViewById<ViewGroup>(R.id.frame)?.getChildAt(0)
        if(v2 is MKV) {
            v2.onLoad {
                // The next section starts only after this child reports 100. A child that never
                // reaches 100 stops the rest of the sequence.
                if(it == 100) {
                    onLoad(v, pos+1, b)
                }
            }
        } else {
            onLoad(v, pos+1, b)
        }
    }

    override fun setItemInfo(l: Long, parserFilePath: String) {
    }

}
