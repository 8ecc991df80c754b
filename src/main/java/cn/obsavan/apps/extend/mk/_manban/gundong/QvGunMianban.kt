/*
 * Builds a scrolling panel from a module description. onInit reads the 属性 and 界面操作 settings and
 * picks a horizontal scroll wrapper, a vertical NestedScrollView wrapper or the panel itself as
 * mRoot. It then loads each listed child module into mRoot. onLoad fetches the panel's data
 * through load and then runs each child MKV's onLoad. The isLoadCompleteData2LoadView flag sets
 * the order: when false, children get onInit inside onInit; when true, their onInit waits until
 * the panel's data has arrived. onInit must run before onLoad, because onLoad walks mRoot's
 * children.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.jusou.R
import cn.obsavan.utils.dpToPx

import okhttp3.Headers
@SuppressLint("ViewConstructor")
class QvGunMianban(
    context: Context,
    override val mkv: MkSourceData
) : LinearLayout(context), MKV {
    override fun v(): View = this

    override var ev: EVState = EVState()

    override fun onAddView(view: View) {}

    /**
     * Starts false and is set only from the 界面 result of the 界面操作 parser; when true, child onInit
     * moves from onInit into onLoad's callback.
     */
    var isLoadCompleteData2LoadView = false
    lateinit var mRoot: LinearLayout            // 子视图容器（自身或滚动视图内的 LinearLayout）
    /**
     * Assigned only when a wrapper is built; when mRoot is this, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scrollView: ViewGroup

    var pageIsScroll = false

    override fun onInit( pageIsScroll: Boolean) {
        this.pageIsScroll = pageIsScroll
        mkv.data.setVarValue("界面", mkv.obj.getEONObj("属性") ?: EONObj())

        // 获取并设置界面操作

        mkv.obj.getArrayObj("界面操作")?.let { array ->
            startParser2(mkv.data, array) { result, _, _ ->
                // 处理结果
                result.getEONObj("界面")?.let{ its ->
                    this.isLoadCompleteData2LoadView = its.boolear("加载完数据再加载子视图",false)
                }
            }
        }

        val ui = mkv.data.get("界面")
        if(ui is EONObj) {
            // 根据当前方向选择构建模式
            val fangxiang = ui.getStr("方向")?:"垂直"
            if (  fangxiang== "水平") {
                // 固定水平滚动
                scrollView = HorizontalScrollView(context)
                mRoot = LinearLayout(context).apply { orientation = HORIZONTAL }
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so content can grow
                // past the viewport and scroll.
                scrollView.addView(mRoot, -1, -2)
                addView(scrollView,-1,-1)  // 使用 ScrollView 包装水平布局
            }else{
                // After this line the field is true for any non-horizontal direction, so children
                // initialized later receive true. The check below tests the parameter, which
                // shadows the field.
                this.pageIsScroll = true
                // A false argument gets a NestedScrollView wrapper; a true argument adds children
                // straight to this panel.
                if(!pageIsScroll){
                    scrollView =  NestedScrollView(context)
                    mRoot = LinearLayout(context)
                    scrollView.addView(mRoot, -1, -2)
                    scrollView.isNestedScrollingEnabled = true
                    addView(scrollView,-1,-1)  // 使用 ScrollView 包装垂直布局
                } else  mRoot = this
                mRoot.orientation = VERTICAL
            }
            val padding = ui.getInt("内距")
            // A missing, zero or negative 内距 leaves padding unchanged. The value is in dp, so 8
            // becomes 8.dpToPx() pixels on every side.
            if (padding!=null &&padding>0) {
                val pad= padding.dpToPx()
                mRoot.setPadding(pad,pad,pad,pad)
            }
        }else{
            // Children still load into the panel itself, below the error text.
            mRoot = this
            val text = App.getStringRes(R.string.无效的页面配置)
            val errorView = View.inflate(context, R.layout.f_error, null) as TextView
            errorView.text = text
            addView(errorView)
        }

        // 加载子视图

        val itemListArray = mkv.obj.getArrayObj("视图") ?: run {
            val text = App.getStringRes(R.string.未定义子视图)
            val errorView = View.inflate(context, R.layout.f_error, null) as TextView
            errorView.text = text
            mRoot.addView(errorView)
            // The early return skips invalidate and upViewData.
            return
        }

        val objs = itemListArray.datas
        for( obj in objs){
            // Only string entries count; one starting with "#" is skipped, and any other type is
            // ignored.
            if (obj is String && !obj.startsWith("#")){
                val view = QvUtils.loadModuleSafely(context, obj, mkv.data) 
                // A module that does not load as a View is dropped silently.
                if (view is View) {

                     mRoot.addView(view)
                    if(!isLoadCompleteData2LoadView){
                        if(view is MKV) view.onInit(this.pageIsScroll)
                    }
                }
            }
        }
        invalidate()
        upViewData()
    }

    /**
     * 加载数据
     */

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        // Reports 55 before the panel's own data request; 100 follows once the callback has gone
        // over every child.
        progressCallback?.invoke(55)
        load(object : MKV.LoadCallback {
            override fun onLoaded(result: EONObj, callObj: Headers?, item: NetItem?) {
                for (child in mRoot.children) {
                    if (child is MKV) {
                        if(this@QvGunMianban.isLoadCompleteData2LoadView){
                            // Deferred mode: each child gets onInit in App.post, and then onLoad
                            // in App.runOnFixedThread, so a child's onLoad never runs before its
                            // own onInit.
                            App.post {
                                child.onInit(pageIsScroll)
                                App.runOnFixedThread {
                                    child.onLoad(progressCallback)
                                }
                            }
                        }else{
                            child.onLoad(progressCallback)
                        }
                    }
                }
                progressCallback?.invoke(100)
            }
        })
    }

    /**
     * Returns false, so the panel never takes the back action itself.
     */
    override fun onBack(): Boolean = false

    override fun setItemInfo(node: Long, parserFilePath: String) {  }

    override val typeName get(): String = "滚动面板模块"

    override fun onInitView(obj: EONObj?) { }

    override val record get(): EONObj? = null
    override fun ininRecord(obj: EONObj?) { }
}
