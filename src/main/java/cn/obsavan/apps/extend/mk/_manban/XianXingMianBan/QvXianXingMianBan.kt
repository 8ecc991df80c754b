/*
 * Builds a linear panel module: a LinearLayout whose children are other modules loaded from the
 * "视图" array of the module's config, each styled from its own entry. onInitView sets orientation
 * and padding. It then creates the children at once via loadView, unless "加载完数据再加载子视图" is true, in
 * which case creation waits until the panel's own data arrives in onLoad. onLoad reports 55 to the
 * progress callback, starts each child's load, and raises progress toward 100 as children finish.
 * pageIsScroll, stored by onInit, is handed to each MKV child as it is created.
 */
package cn.obsavan.apps.extend.mk._manban.XianXingMianBan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import okhttp3.Headers
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("ViewConstructor")
class QvXianXingMianBan(
    context: Context,
    override val mkv: MkSourceData
) : LinearLayout(context), MKV {

    val time = System.currentTimeMillis()
    override var ev: EVState = EVState()

    /**
     * Set in onLoad; still null if loadView runs earlier, so the null-array path then reports
     * nothing.
     */
    var pageProgressCallback: ((Int) -> Unit)? = null

    var pageIsScroll = false

    /**
     * Set by loadView; lets the deferred branch in onLoad re-enter its callback and load the
     * children instead of creating them again.
     */
    var isLoadChildView = false

    var downX = 0f

    var downY = 0f

    var isLoadCompleteData2LoadView = false


    /**
     * Creates one child from a config entry and styles it; named so it sits beside
     * ViewGroup.addView(View).
     */
    fun addView(eon: EONObj) {
        var view: View? = null
        val path = eon.getStr("引用")
        // An entry with no "引用", or one starting with "#", adds nothing.
        if (path != null && !path.startsWith("#")) {
            view = QvUtils.loadModuleSafely(context, path, mkv.data) as View?
        }
        if (view != null) {
            // Added before styling so the view holds LinearLayout.LayoutParams, which the cast
            // below relies on.
            addView(view)
            if (view is E3V) {
                view.set2("背景", eon.getStr("底色"))
                view.set2("高度", eon.getInt("高"))
                view.set2("宽度", eon.getInt("宽"))
                view.set2("权重", eon.getInt("权重"))
                view.set2("内距", eon.getInt("内距"))
                view.set2("外距", eon.getInt("外距"))
                view.set2("权重", eon.getInt("权重"))
            } else if (view is MKV) {
                view.onInit(pageIsScroll)
                eon.getStr("底色")?.let {
                    // Color.parseColor throws on unparsable text; the error is swallowed and the
                    // background stays unchanged.
                    try {
                        view.setBackgroundColor(Color.parseColor(it))
                    } catch (e: Exception) {
                    }
                }

                val params = (view.layoutParams as LayoutParams)

                eon.getInt("宽")?.let {
                    // Non-positive values pass through unconverted, so MATCH_PARENT (-1) and
                    // WRAP_CONTENT (-2) keep their meaning.
                    params.width = if (it > 0) ViewUtils.dpToPx(it) else it
                }

                eon.getInt("高")?.let {
                    params.height = if (it > 0) ViewUtils.dpToPx(it) else it
                }


                eon.getInt("权重")?.let {
                    // The size along the orientation is reduced to 1 so the weight shares out the
                    // remaining space.
                    if (this.orientation == VERTICAL) {
                        params.height = 1
                    } else {
                        params.width = 1
                    }
                    params.weight = it.toFloat()
                }

                // Padding and margins take one, two or four comma-separated values, parsed by
                // getMargin.
                eon.getStr("内距")?.let {
                    getMargin(it).let { mar ->
                        view.setPadding(mar[0],mar[1],mar[2],mar[3])
                    }
                }

                eon.getStr("外距")?.let {
                    getMargin(it).let { mar ->
                        params.setMargins(mar[0], mar[1], mar[2], mar[3])
                    }
                }

            }
        }

    }


    fun loadView(array: EONArray?) {
        isLoadChildView = true
        // With no "视图" array an error text is shown and progress jumps straight to 100.
        if (array == null) {
            val resLongStr = App.getStringRes(R.string.未定义子视图)
            val tv = View.inflate(context, R.layout.f_error, null) as TextView
            tv.text = resLongStr
            addView(tv)
            pageProgressCallback?.invoke(100)
            return
        }

        for (value in array.getDatas()) {
            if (value is EONObj) {
                addView(value)
            }
        }
        invalidate()
        upViewData()
    }

    override fun onAddView(view: View) {
    }

    override fun onInitView(obj: EONObj?) {
        if (obj != null) {
            isLoadCompleteData2LoadView = obj.boolear("加载完数据再加载子视图", false)
            ((obj.getStr("方向") ?: "水平") == "水平").let {
                if (it) {
                    orientation = HORIZONTAL
                } else {
                    orientation = VERTICAL
                }
            }
            obj.getInt("内距")?.let {
                // Only a positive value is applied, as the same dp padding on all four sides.
                if (it > 0) {
                    val d = ViewUtils.dpToPx(it)
                    setPadding(d, d, d, d)
                }
            }
            if (!isLoadCompleteData2LoadView) {
                loadView(mkv.obj.getArrayObj("视图"))
            }
        } else {
            val resLongStr = App.getStringRes(R.string.无效的页面配置)
            val tv = View.inflate(context, R.layout.f_error, null) as TextView
            tv.text = resLongStr
            addView(tv)
        }

    }

    override fun setItemInfo(id: Long, parserFilePath: String) {
    }


    /**
     * Returns [left, top, right, bottom] in px. For "8,4", left and right become 8 dp and top and
     * bottom become 4 dp. A single value fills all four sides.
     */
    fun getMargin(value: String): ArrayList<Int> {
        val result = ArrayList<Int>()
        for (i in 0 until 4) {
            result.add(0)
        }
        value.split(",").let {
            // Three values, or more than four, leave all four sides at 0.
            when (it.size) {
                1 -> {
                    result[0] = getPx(value)
                    result[1] = result[0]
                    result[2] = result[0]
                    result[3] = result[0]
                }
                2 -> {
                    result[0] = getPx(it[0])
                    result[1] = getPx(it[1])
                    result[2] = result[0]
                    result[3] = result[1]
                }
                4 -> {
                    result[0] = getPx(it[0])
                    result[1] = getPx(it[1])
                    result[2] = getPx(it[2])
                    result[3] = getPx(it[3])
                }
            }
        }
        return result
    }

    /**
     * Positive values are converted from dp to px, and zero or negative values are returned as
     * they are. Surrounding spaces are ignored; otherwise the text must be a plain integer, or
     * toInt throws NumberFormatException.
     */
    fun getPx(value: String?): Int {
        if (value.isNullOrEmpty()) {
            return 0
        }
        var intsPx = value.trim().toInt()
        if (intsPx == 0 && !value.startsWith("px")) {
            return 0
        } else if (intsPx > 0) {
            intsPx = ViewUtils.dpToPx(intsPx)
        }
        return intsPx
    }


    override fun onInit(pageIsScroll: Boolean) {
        // Stored before calling super so that children created later receive the same flag.
        this.pageIsScroll = pageIsScroll
        super.onInit(pageIsScroll)
    }

    override fun onLoad(pageProgressCallback: ((Int) -> Unit)?) {
        this.pageProgressCallback = pageProgressCallback
        pageProgressCallback?.invoke(55)
        load(object : MKV.LoadCallback {
            override fun onLoaded(result: EONObj, headers: Headers?, codeNetItem: NetItem?) {
                //子视图
                if (!isLoadCompleteData2LoadView || isLoadChildView) {
                    // Progress starts at 55 and each finished child adds its share of 45; with 4
                    // children the first completion reports 55 + 0.25 × 45 = 66.
                    var completeCount = 0
                    // With no children nothing else would report completion, so 100 is sent here.
                    if (childCount == 0) {
                        pageProgressCallback?.invoke(100)
                    }
                    for (child in children) {
                        if (child is MKV) {
                            // An MKV child counts only when its own progress reaches 100. Its
                            // intermediate values are not forwarded.
                            child.onLoad { pCur ->
                                when (pCur) {
                                    100 -> {
                                        pageProgressCallback?.invoke(55 + ((++completeCount / childCount.toFloat()) * 45).toInt())
                                    }
                                }
                            }
                        } else {
                            // A non-module child has nothing to load and counts as finished at
                            // once.
                            pageProgressCallback?.invoke(55 + ((++completeCount / childCount.toFloat()) * 45).toInt())
                        }
                    }
                } else {
                    // 数据加载完后再创建子视图，随后重新进入本回调加载子视图
                    App.runOnUi {
                        loadView(mkv.obj.getArrayObj("视图"))
                        // loadView has set isLoadChildView, so the re-entered call takes the
                        // child-loading branch.
                        App.post {
                            onLoaded(result, headers, codeNetItem)
                        }
                    }
                }


            }
        })


    }

    /**
     * Always returns false; the panel has no back-navigation state of its own.
     */
    override fun onBack(): Boolean {
        return false
    }

    override val typeName: String
        get() = "线性面板模块"

    override val record: EONObj?
        get() = null


    override fun ininRecord(obj: EONObj?) {
    }

    /**
     * Hands this layout itself to callers that need the module's View.
     */
    override fun v(): View {
        return this
    }
}
