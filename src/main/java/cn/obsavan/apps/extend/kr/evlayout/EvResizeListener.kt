/*
 * Resizes the panel by dragging a handle. onDown records the finger's raw screen position. Each
 * onScroll adds the movement since the last event to the layout width and height and raises both
 * to at least the minimum. It then publishes the result through outWidth and outHeight and applies
 * the layout to parentGroup. Nothing caps the size from above.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class EvResizeListener(
    private val downX: Ref.IntRef,
    private val downY: Ref.IntRef,
    private val panel: EvAttrPanelView,
    private val minWidth: Ref.IntRef,
    private val minHeight: Ref.IntRef,
    private val outWidth: Ref.IntRef,
    private val outHeight: Ref.IntRef,
    private val parentGroup: ViewGroup,
):GestureDetector.OnGestureListener {
    //当与触摸屏接触的时候，这个事件被触发。每一个运动事件中由一个down开始。
    override fun onDown(e: MotionEvent): Boolean {
        downX.element=e.rawX.toInt()
        downY.element=e.rawY.toInt()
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
        val params=panel.layoutParams
        // Example: downX 300 and rawX 340 give a width 40 larger; moving left shrinks it.
        params.width=params.width - (downX.element-e2.rawX.toInt())
        params.height=params.height - (downY.element-e2.rawY.toInt())
        if(params.width<minWidth.element){
            params.width=minWidth.element
        }
        if(params.height<minHeight.element){
            params.height=minHeight.element
        }
        outWidth.element= params.width
        outHeight.element= params.height

        // Resetting the reference point makes each step use only the delta since the previous
        // event, so movement is not added twice.
        downX.element=e2.rawX.toInt()
        downY.element=e2.rawY.toInt()
        parentGroup.updateViewLayout(panel,params)
        return true
    }

    //长按屏幕不放
    override fun onShowPress(e: MotionEvent) {
    }

    //点击屏幕后迅速抬起，没有移动
    override fun onSingleTapUp(e: MotionEvent): Boolean {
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
