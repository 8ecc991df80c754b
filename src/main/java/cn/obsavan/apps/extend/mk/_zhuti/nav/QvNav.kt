/*
 * Builds a horizontal navigation bar from an EON module config and keeps its height fixed to a
 * configured value. "属性" sets the height and side padding, then each "数据" entry becomes a search
 * box or button child. An entry that also names a "上滑" module has that module loaded and handed to
 * the caller's callback only when it is a QvTouchNav. onMeasure forces the height from
 * frameHeight, and up() passes theme colours to the children under a write lock.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.mk._zhuti.touchNav.QvTouchNav
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.page.idia.DvAdBlockRecord
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.wellalix.page.web.WebPage
import java.util.concurrent.locks.ReentrantReadWriteLock

@SuppressLint("ViewConstructor")
class QvNav(context: Context, override val mkv: MkSourceData):LinearLayout(context),OnNavUpListener,MKV {
    override var ev: EVState = EVState()
    /**
     * Height in pixels that onMeasure always applies, starting at 50dp.
     */
    var frameHeight = ViewUtils.dpToPx(50)

    override fun onInit(async: Boolean) {
        // Builds synchronously with a callback that does nothing with the loaded module or view.
        this.inin(false) { touchNavView, btnView ->

        }
    }

    fun inin(async: Boolean, callback: ((moudle: QvTouchNav,view:View)->Unit)) {
        gravity=Gravity.CENTER_VERTICAL
        // Without "属性" the method returns before reading "数据", so no children are built.
        val obj=mkv.obj.getEONObj("属性")?:return

        // "高度" is in dp, for example 64 gives dpToPx(64), and 50 is used when it is absent. Layout
        // params are only updated if they already exist, but onMeasure enforces the height either
        // way.
        frameHeight = ViewUtils.dpToPx(obj.getInt("高度") ?: 50)
        if (layoutParams != null) {
            layoutParams.height = frameHeight
        }

        // One value pads both left and right, with no vertical padding, and the padding is left
        // unchanged when the key is absent.
        obj.getInt("两侧边距")?.let {
            setPadding(ViewUtils.dpToPx(it),0,ViewUtils.dpToPx(it),0)
        }


        val objs=mkv.obj.getArrayObj("数据")?:return
        objs.datas.forEach {
            var view:View?=null
            var qym:String?=null
            // Entries come in two shapes: an object whose "类型" field gives the type, or a
            // key/value pair whose key is the type. Unknown types yield a null view and the entry
            // is skipped.
            if(it is EONObj){
                view=when(it.get("类型")){
                    "搜索框"->{
                        addSearch(it)
                    }
                    "按钮"->{
                        addBtn(it)
                    }
                    else->null
                }
                qym=it.getStr("上滑")
            }else if(it is EonK2V){
                if(it.value is EONObj){
                    view=when(it.name){
                        "搜索框"->{
                            addSearch(it.value as EONObj)
                        }
                        "按钮"->{
                            addBtn(it.value as EONObj)
                        }
                        else->null
                    }

                    qym=(it.value as EONObj).getStr("上滑")
                }
            }

            if(view!=null){
                // The loader may return null, and only a QvTouchNav reaches the callback, paired
                // with the child just added.
                qym?.let { q->
                    QvUtils.loadModuleSafely(context,q,mkv.data)?.let { m->
                        if(m is QvTouchNav){
                            callback(m,view)
                        }
                    }
                }
            }
        }
    }

    override val record: EONObj?
        get() = null
    override fun ininRecord(obj: EONObj?) {}
    override fun onInitView(obj: EONObj?) {}

    override fun setItemInfo(ibill: Long, parserFilePath: String) {}
    override val typeName get(): String = "导航栏模块"
    override fun onBack(): Boolean = false
    override fun v(): View = this
    override fun onAddView(view: View) {
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Replaces the measured height with frameHeight whatever the parent asked for.
        setMeasuredDimension(widthMeasureSpec,frameHeight)
    }

    fun upHeight(h:Float){
        // The fractional part is dropped, so 72.9 becomes 72.
        frameHeight = h.toInt()
        if (layoutParams != null) {
            layoutParams.height = frameHeight
        }
    }

    fun addSearch(eon:EONObj):View {
        val v=QvNavSearch(context)
        // Tapping the search box re-announces the current page and does nothing when there is
        // none.
        v.setOnClickListener {
            App.withBrowserTab {
                val p=it.currentPage?:return@withBrowserTab
                it.onPageChanged(p)
            }
        }
        // opens the ad-block record of the current web page
        v.ttAd.setOnClickListener {
            App.withBrowserTab {
                val p=it.currentPage
                // Only a WebPage has an ad-block list, and the dialog is shown only when that list
                // is non-null.
                if(p !is WebPage)return@withBrowserTab

                val dlg=DvAdBlockRecord()
                dlg.resItems=p.getAdblockList()?:return@withBrowserTab
                dlg.show(p.ctx.supportFragmentManager, null)
            }
        }

        this.addView(v)
        v.applyAttr(eon)
        return v
    }

    fun addBtn(eon:EONObj):View {
        val v=QvNavBtn(context)
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
        this.addView(v,-2,-1)
        v.setOnClickListener {
            v.item.clickAction?.let { b->
                runTask(b,null,ViewUtils.getScreenX(it),ViewUtils.getScreenY(it))
            }
        }
        // Returns true only when a long-click action exists, so otherwise the long press is not
        // consumed.
        v.setOnLongClickListener {
            v.item.longClickAction?.let { c->
                runTask(c,null,ViewUtils.getScreenX(it),ViewUtils.getScreenY(it))
                true
            } ?: false
        }
        // Paths in the button's attributes are resolved against this module's data.
        v.applyAttr(eon){
            mkv.data.resolvePath(it)
        }
        return  v
    }

    val lock=ReentrantReadWriteLock().writeLock()

    /**
     * Concurrent calls are serialized by the write lock, and children are updated before the bar's
     * own background is set.
     */
    override fun up(lp: Page, back: Int, tColor: Int) {
        try {
            lock.lock()
            for (v in this.children){
                if(v is OnNavUpListener){
                    v.up(lp,back,tColor)
                }
            }

            this.setBackgroundColor(back)
        }finally {
            lock.unlock()
        }
    }

    val TYPE_SEARCH=1
    val TYPE_BTN=0
}
