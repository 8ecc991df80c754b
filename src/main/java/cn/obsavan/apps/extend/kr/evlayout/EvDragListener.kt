/*
 * Gesture listener for the panel's header, written through shared Ref holders. Dragging moves the
 * panel inside parentGroup and clamps its position to that group. The panel shrinks where it would
 * overflow the right or bottom edge and grows back toward the size captured on the first down. A
 * tap hides the panel when expanded; otherwise it toggles a dropdown listing every control under
 * the root group, sized from the title's screen position. The tap also recolours the title and tap
 * target to show whether the dropdown is open.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.content.res.ColorStateList
import cn.obsavan.apps.extend.e3v.E3V
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.utils.DimenUtils
import kotlin.jvm.internal.Ref

class EvDragListener(
    private val isExpanded:Ref.BooleanRef,
    private val panel:EvAttrPanelView,
    private val parentGroup:ViewGroup,
    private val initialWidth:Ref.IntRef,
    private val initialHeight:Ref.IntRef,
    private val tapTarget:ImageView,
    private val posX:Ref.FloatRef,
    private val touchOffset:Int,
    private val posY:Ref.FloatRef,
    private val minHeight:Ref.IntRef,
    private val minWidth:Ref.IntRef,
):GestureDetector.OnGestureListener {
    /**
     * Horizontal grab offset subtracted in onScroll so the panel does not jump to put its left
     * edge under the finger.
     */
    private var downOffsetX=0

    //当与触摸屏接触的时候，这个事件被触发。每一个运动事件中由一个down开始。
    override fun onDown(e: MotionEvent): Boolean {
        downOffsetX=e.x.toInt()
        if(isExpanded.element){
            // When expanded, the offset is instead btnExit's screen x relative to parentGroup.
            downOffsetX=(ViewUtils.getScreenX(panel.btnExit)-ViewUtils.getScreenX(parentGroup)).toInt()
        }
        //获得容器控件的宽高
        if(initialWidth.element==0){
            val params=panel.layoutParams
            initialWidth.element=params.width
            initialHeight.element=params.height
        }
        return true
    }

    //onDown之后，如果手指没立即进行抬起操作，且没有滑动，长按的时候会触发这个函数。
    override fun onLongPress(e: MotionEvent) {

    }

    //当手指在界面上滑动的时候触发
    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Example: rawX 500, touchOffset 20, downOffsetX 30 gives x 450.
        posX.element = e2.rawX - touchOffset - downOffsetX
        posY.element = e2.rawY - ViewUtils.getScreenY(parentGroup) - touchOffset
        // Clamps y to at most 85% and x to at most 80% of the parent; with a parent 1000 high, a y
        // of 900 becomes 850. Negative values are then raised to 0.
        if(posY.element>(parentGroup.height* 0.85).toFloat()){
            posY.element=(parentGroup.height* 0.85).toFloat()
        }
        if(posX.element>(parentGroup.width* 0.8).toFloat()){
            posX.element=(parentGroup.width* 0.8).toFloat()
        }
        //防止控件超出屏幕
        if(posX.element<0) posX.element=0f
        if(posY.element<0) posY.element=0f


        panel.x=posX.element
        panel.y=posY.element

        var mChanged=false
        val parent2 = parentGroup

        val params = panel.layoutParams
        // Overflowing the bottom shrinks the height to the remaining space, but not below
        // minHeight. Otherwise, a height changed earlier regrows to the remaining space, capped at
        // initialHeight. Example: parent 1000, y 700, panel 400 high gives 300, or minHeight if
        // that is larger.
        if((panel.height + panel.y) > parent2.height){
            params.height = (parent2.height - panel.y).toInt()
            if(params.height<minHeight.element){
                params.height=minHeight.element
            }
            mChanged=true
        }else if(params.height!=initialHeight.element){
            params.height = (parent2.height - panel.y).toInt()
            if(params.height>=initialHeight.element){
                params.height=initialHeight.element
            }
            mChanged=true
        }

        // Same rule horizontally, with minWidth and initialWidth.
        if((panel.width + panel.x) > parent2.width){
            params.width = (parent2.width - panel.x).toInt()
            if(params.width<minWidth.element){
                params.width=minWidth.element
            }
            mChanged=true
        }else if(params.width!=initialWidth.element){
            params.width = (parent2.width - panel.x).toInt()
            if(params.width>=initialWidth.element){
                params.width=initialWidth.element
            }
            mChanged=true
        }
        // Layout is only requested when a size was actually adjusted.
        if(mChanged) parent2.updateViewLayout(panel, params)
        return true
    }

    //长按屏幕不放
    override fun onShowPress(e: MotionEvent) {
    }

    //点击屏幕后迅速抬起，没有移动
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // In expanded mode a tap only hides the whole panel.
        if(isExpanded.element){
            panel.visibility=View.GONE
        }else{
            val color: Int
            // Dropdown open: empties and hides it, and resets the title and tap target to the
            // kuanlv colour.
            if(panel.divEv.visibility== View.VISIBLE){
                panel.listEv.list.clear()
                panel.divEv.visibility= View.GONE
                color=ColorUtils.resolveColor(R.color.kuanlv)
                panel.ttEvName.setTextColor(color)
                if(tapTarget is ImageView) tapTarget.imageTintList= ColorStateList.valueOf(color) else if((tapTarget as View) is TextView) (tapTarget as View as TextView).setTextColor(color)
            }else{
                // The title's screen position anchors the dropdown's available space.
                val x=ViewUtils.getScreenX(panel.ttEvName).toInt()
                val y=ViewUtils.getScreenY(panel.ttEvName).toInt()

                panel.listEv.list.clear()
                panel.listEv.setupAdapter(R.layout.qr_ev_layout_attr_evitem)
                panel.listEv.nAdapter?.selectedColor= ColorUtils.resolveColor(R.color.select)
                panel.listEv.nAdapter?.unselectedColor= ColorUtils.resolveColor(R.color.name)
                // A tap on a row opens that control's attributes.
                panel.listEv.setOnItemClickListener { _, _, pos -> panel.listener.onEvSelected(panel.listEv.list[pos].getValue("ev") as E3V) }
                val list= arrayListOf<ListItem2>()
                // The tree is rebuilt from the root on every open, so it reflects the current
                // controls and marks curEv selected.
                panel.collectEvList(list,panel.listener.getRootGroup(),0)
                panel.listEv.list.addAll(list)
                panel.listEv.re()

                // Width starts at 70% of the screen, shrinks to the space right of x, then rises
                // to at least dpToPx(180). If that exceeds the screen, it falls back to the space
                // right of x. Example: screen 1080, x 600 gives 756, then 480, then 540 if
                // dpToPx(180) is 540.
                var w= (AppData.screenWidth* 0.7).toInt()
                if(x+w> AppData.screenWidth){
                    w= AppData.screenWidth-x
                }
                if(w<ViewUtils.dpToPx(180)){
                    w=ViewUtils.dpToPx(180)
                    if(w> AppData.screenWidth){
                        w= AppData.screenWidth-x
                    }
                }
                // Height uses the same rule with 60% of the screen height and a minimum of
                // dpToPx(260).
                var h= (AppData.screenHeight* 0.6).toInt()
                if(y+h> AppData.screenHeight){
                    h= AppData.screenHeight-y
                }
                if(h<ViewUtils.dpToPx(260)){
                    h=ViewUtils.dpToPx(260)
                    if(h> AppData.screenHeight){
                        h= AppData.screenHeight-y
                    }
                }
                val lp=panel.divEv.layoutParams
                lp.width=w
                lp.height=h
                panel.divEv.layoutParams=lp
                panel.divEv.visibility = View.VISIBLE

                // The select colour on title and tap target marks the dropdown as open.
                color=ColorUtils.resolveColor(R.color.select)
                panel.ttEvName.setTextColor(color)
                if(tapTarget is ImageView) tapTarget.imageTintList= ColorStateList.valueOf(color) else if((tapTarget as View) is TextView) (tapTarget as View as TextView).setTextColor(color)
            }
        }
        return true
    }

    //滑动速度监测
    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return true
    }
}
