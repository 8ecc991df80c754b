/*
 * Classifies each touch gesture by the direction of its first move and reports it through a
 * TouchCallback. On down it records the start point and time and clears the direction. The first
 * move picks left, right, up or down from the larger axis of travel, and later moves report
 * offsets along that axis. On up it reports a click if the press lasted under 200 ms and moved
 * under 10 px on both axes. Every event also reaches onEvent, and false is always returned, so the
 * view still gets the events.
 */
package app.touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import cn.obsavan.utils.touch.OnTouchType
import kotlin.math.abs

/**
 * 手势监听
 **/
class DirectionTouchListener(private var callback:TouchCallback):View.OnTouchListener {
    private var downX = 0F
    private var downY = 0F
    private var downTime: Long = 0
    private var direction: OnTouchType = OnTouchType.N

    /**
     * These are reset to -1 on each down and set to the latest position at the end of every move.
     */
    private var lastY = -1F
    private var lastX: Float = -1f
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val rawX = event.rawX
        val rawY = event.rawY
        // The event is stored before any dispatch, so callbacks can read the current event.
        callback.lastEvent = event
        when (event.action) {
            // 按下
            MotionEvent.ACTION_DOWN -> {
                direction = OnTouchType.N
                downX = rawX
                downY = rawY
                lastX = -1F
                lastY = -1F
                callback.onDown(v, rawX, rawY)
                downTime = System.currentTimeMillis()
            }
            // 移动
            MotionEvent.ACTION_MOVE -> {
                val changeX: Float =  downX - rawX//左滑正数、右滑负数
                val changeY: Float =  downY - rawY//上滑正数、下滑负数
                when (direction) {
                    // Horizontal moves pass the start X, the current X, the total offset and the
                    // step since the previous move, then the plain position.
                    OnTouchType.toLeft, OnTouchType.toRight -> {
                        callback.onMoveX(v, downX, rawX, changeX, lastX - rawX)
                        callback.onMove(v, rawX, rawY)
                    }
                    OnTouchType.toUp, OnTouchType.toBottom -> {
                        // Vertical moves use the five-argument onMove rather than onMoveX, with
                        // the Y values.
                        callback.onMove(v, downY, rawY, changeY, lastY - rawY)
                        callback.onMove(v, rawX, rawY)
                    }
                    OnTouchType.N -> {
                        if (direction == OnTouchType.N) {
                            // Example: going from (100,100) to (70,110) gives changeX 30 and
                            // changeY -10; 30 > 10, so the direction is toLeft. A tie, including
                            // no travel, falls to the vertical branch and becomes toBottom.
                            if (abs(changeX) > abs(changeY)) {
                                direction = if (changeX > 0) {
                                    OnTouchType.toLeft
                                } else {
                                    OnTouchType.toRight
                                }
                            } else {
                                direction = if (changeY > 0) {
                                    OnTouchType.toUp
                                } else {
                                    OnTouchType.toBottom
                                }
                            }
                            // Both branches above set a direction, so this always reports the
                            // first move's position.
                            if (direction!=OnTouchType.N){
                                callback.onMove(v, rawX, rawY)
                            }
                        }
                    }
                    else -> {}
                }
                lastX = rawX
                lastY = rawY
            }
            // 抬起
            MotionEvent.ACTION_UP -> {

                // onUp fires before the click test, so a click gets both onUp and onClick.
                callback.onUp(v, event.rawX, event.rawY)
                // Example: a 150 ms press that drifts 6 px in X and 3 px in Y is a click; 250 ms,
                // or 12 px in either axis, is not.
                val isClick = System.currentTimeMillis() - downTime < 200 //判断是否是点击事件
                val isPoint = abs(event.rawX - downX) < 10 && abs(event.rawY - downY) < 10 //如果两次坐标误差小于10，也可以算是点击

                if (isClick && isPoint) {
                    callback.onClick(v, event.rawX, event.rawY)
                }
            }
            else -> {}
        }
        // Runs for every action, including cancel and others the when above ignores.
        callback.onEvent(v, event.rawX, event.rawY)
        return false
    }

    /**
     * Subclasses must implement onDown, the five-argument onMove and onUp; onMoveX, the
     * three-argument onMove, onClick and onEvent default to doing nothing.
     */
    abstract class TouchCallback{
        var lastEvent: MotionEvent? = null
        /**
         * 按下
         * @param x
         * @param y
         */
        abstract fun onDown(view: View?, x: Float, y: Float)

        /**
         * 移动,手指不松开
         * @param x
         * @param y
         */
        abstract fun onMove(view: View?,startNum:Float,endNum:Float, x: Float, y: Float)

        /**
         * 横向移动
         */
        open fun onMoveX(view: View?,startNum:Float,endNum:Float, x: Float, y: Float){

        }

        /**
         * 移动中
         */
        open fun onMove(view: View?, x: Float, y: Float){

        }

        /**
         * 抬起，一次手势完成
         * @param x
         * @param y
         */
        abstract fun onUp(view: View?, x: Float, y: Float)



        /**
         * 点击事件
         * @param view
         * @param x
         * @param y
         */
        open fun onClick(view: View?, x: Float, y: Float){

        }

        /**
         * 所有手势事件[包含按下、拖拽移动、手指抬起]
         */
        open fun onEvent(view: View?,x: Float, y: Float){

        }
    }
}
