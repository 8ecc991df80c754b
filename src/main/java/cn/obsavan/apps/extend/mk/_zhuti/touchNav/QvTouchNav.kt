/*
 * Builds a gesture navigation panel from a module's config and turns a drag into one of up to five
 * selections. onInit reads the style, width and entry list, inflates the matching layout, loads
 * each entry's icon and stores its action in funs, so it must run before move or show touch mRoot.
 * The caller feeds motion events to move: the panel appears once the vertical offset passes 25dp,
 * and the finger's zone sets sel, which highlights that entry. open then passes the action at the
 * chosen 1-based index to runTask.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils.dpToPx as dp2px
import cn.obsavan.utils.DimenUtils.getResId
import cn.obsavan.toolutils.ViewUtils
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class QvTouchNav(context: Context, override val mkv: MkSourceData):FrameLayout(context),MKV {

    lateinit var mRoot: View

    private var xblock:Int

    init {
        // One tenth of the panel width, the unit for every zone in move; onInit recomputes it once
        // the panel width is known.
        xblock = AppData.screenWidth/10
    }

    var sel:Int = 0
        set(value) {
            // Every highlight is hidden first so at most one is visible; values outside 1 to 5,
            // such as 0, leave all of them hidden.
            field = value
            v(R.id.v1x)?.visibility = View.GONE
            v(R.id.v2x)?.visibility = View.GONE
            v(R.id.v3x)?.visibility = View.GONE
            v(R.id.v4x)?.visibility = View.GONE
            v(R.id.v5x)?.visibility = View.GONE

            when(value) {
                1->{
                    v(R.id.v1x)?.visibility = View.VISIBLE
                }
                2->{
                    v(R.id.v2x)?.visibility = View.VISIBLE
                }
                3->{
                    v(R.id.v3x)?.visibility = View.VISIBLE
                }
                4->{
                    v(R.id.v4x)?.visibility = View.VISIBLE
                }
                5->{
                    v(R.id.v5x)?.visibility = View.VISIBLE
                }
            }
        }


    override var ev: EVState = EVState()

    override fun v(): View {
        return this
    }
    override fun onAddView(view: View) {

    }

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    var type = ""
    override fun onInit(isNew: Boolean) {
        val o = mkv.obj.getEONObj("属性") ?: return
        type = o.getStr("样式")?:return
        // Styles other than these four, including A1, use the single-entry layout.
        mRoot = when(type){
            "R2"->{
                View.inflate(context, R.layout.kz_mk_nav2_r2, null)
            }
            "A3"->{
                View.inflate(context, R.layout.kz_mk_nav2_a3, null)
            }
            "A5"->{
                View.inflate(context, R.layout.kz_mk_nav2_a5, null)
            }
            "L2"->{
                View.inflate(context, R.layout.kz_mk_nav2_l2, null)
            }
            else->{
                View.inflate(context, R.layout.kz_mk_nav2_a1, null)
            }
        }
        // A missing width gives -1, which as a layout width means match parent; otherwise the dp
        // value becomes pixels and is split into tenths, e.g. 900px gives an xblock of 90.
        rootWidth = o.getInt("宽度")?:-1
        if (rootWidth!=-1){
            rootWidth = dp2px(rootWidth)
            xblock = rootWidth/10
        }else{
            // width stays -1 (match parent); blocks follow the screen width
            xblock = AppData.screenWidth/10
        }
        addView(mRoot)
        // The cast relies on addView having given the inflated view FrameLayout params; the height
        // of -2 means wrap content.
        val ll = mRoot.layoutParams as LayoutParams
        if (rootWidth == -1){
            ll.gravity = Gravity.CENTER_HORIZONTAL
        }
        ll.width = rootWidth
        ll.height = -2

        // i is 1-based so it matches the v1 to v5 icon ids and the index open expects.
        var i=0
        mkv.obj.getArrayObj("数据")?.datas?.forEach {
            if(++i > 5)
                // This return leaves onInit itself, not just the lambda, so entries past the fifth
                // are ignored and postInvalidate is not reached in that case.
                return
            if(it is EONObj) {
                // If no icon view matches, the also block still runs, so the action is recorded
                // and the indexes stay aligned.
                findViewById<ImageView>(getResId(context,"v$i","id"))?.apply {
                    val img = it.str("图标","img:zhuye")
                    Widget.loadImage(this@QvTouchNav.context,this,img,true)
                    val imgSize = it.int_("图标大小",15)
                    layoutParams.width = dp2px(imgSize)
                    layoutParams.height = dp2px(imgSize)
                }.also { _ ->
                    funs.add(it.get("操作") ?: it["功能"] ?: "")
                }

            } else {
                // A non-object entry still takes a slot, as null, so later actions keep their
                // index.
                funs.add(null)
            }
        }
        postInvalidate()
    }



    val funs = ArrayList<Any?>()

    private val isShow:Boolean get() = visibility != GONE

    private fun show(){
        if (rootWidth >0){
            bindBtn?.apply {
                // Centres the panel under the bound button, e.g. a button at 500px that is 100px
                // wide with a 400px panel gives x = 500 + 50 - 200 = 350.
                mRoot.x = ViewUtils.getScreenX(this)+bindBtn!!.width/2 - rootWidth/2
            }
        }
        visibility = VISIBLE
    }

    var bindBtn:View?=null

    fun bindBtnView(btnView: View) {
        bindBtn = btnView

    }

    override fun onBack(): Boolean {
        return false
    }

    override fun onInitView(obj: EONObj?) {

    }


    var rootWidth=0

    fun v(id:Int) = findViewById<View>(id)
    fun move(motionEvent:MotionEvent, sXY:Float) {
        // x is measured from the panel's left edge on screen so it can be compared with tenths of
        // xblock; y adds the caller's offset sXY to the event's y.
        val x = motionEvent.rawX - ViewUtils.getScreenX(mRoot)
        val y = motionEvent.y+sXY
        // Nothing in move hides the panel again, so after it appears, later calls skip this check.
        if (!isShow) {
            if (abs(y) > dp2px(25)) {
                show()
            }
        }
        if (!isShow){
            return
        }
        val sy = abs(y)
        var newSel = 0
        when(type){
            "A1"->{
                if(sy > dp2px(40))
                    newSel = 1
            }
            "A3"->{
                // With xblock 108, a point at x 300 (below 432) and more than 10dp of travel
                // selects entry 2.
                newSel = if (x < xblock*4 && sy > dp2px(10)){
                    2
                }else if (x > xblock*4 && x < xblock*6 && sy > dp2px(40)){
                    1
                }else if (x > xblock*6 && sy > dp2px(10)){
                    3
                }else
                    0
            }
            "A5"->{
                // The zones overlap, so the first match wins: at x 2.5 tenths with sy 50dp, entry
                // 4 is chosen although entry 2's zone also covers that point.
                newSel = if (x > xblock*4 && x < xblock*6 && sy > dp2px(40)){
                    1
                }else if (x < xblock*3 && sy > dp2px(10) && sy < dp2px(55)){
                    4
                }else if (x > xblock*2 && x < xblock*4 && sy > dp2px(40)){
                    2
                }else if (x > xblock*6 && x < xblock*9 && sy > dp2px(40)){
                    3
                }else if (x > xblock*7 && sy > dp2px(10) && sy < dp2px(55)){
                    5
                }else
                    0
            }
            "R2"->{
                newSel = if (x > xblock*6 && sy > dp2px(10)){
                    2
                }else if (x > xblock*4 && x < xblock*6 && sy > dp2px(40)){
                    1
                }else
                    0
            }
            "L2"->{
                newSel = if (x < xblock*4 && sy > dp2px(10)){
                    2
                }else if (x > xblock*4 && x < xblock*6 && sy > dp2px(40)){
                    1
                }else
                    0
            }
            else->{
                if(sy > dp2px(40))
                    newSel = 1
            }
        }
        // sel is reassigned on every move, so the highlights are reset each time even when the
        // zone has not changed.
        sel=newSel

    }

    fun open(int:Int){
        if (int <= 0){
            return
        }
        // A null or out-of-range slot, such as the one stored for a non-object entry, ends here
        // and runs nothing.
        funs.getOrNull(int-1)?:return

        runTask(funs[int-1]!!)
    }


    override val typeName: String
        get() = "手势导航模块"

    override val record: EONObj?
        get() = null

    override fun ininRecord(_record: EONObj?) {

    }
}
