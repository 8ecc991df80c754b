/*
 * Drags from the nav label drive a five-target gesture menu on MfpNav2View. Moving far enough
 * vertically shows the menu, and each move stores the zone picked by horizontal position and
 * vertical distance in nav.sel. Lifting the finger hides the menu, opens the matching configs.v1
 * to v5 action and clears sel. Every return is false, so the view's own click and long-press
 * handling still receives the events.
 */
package cn.obsavan.theme.mfp.nav

import android.content.Context
import android.view.MotionEvent
import android.view.View
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

// 导航栏多功能手势
class NavTouchListener constructor(
    context: Context,
    private val nav: MfpNav2View,
    screenWidth: Float,
    private val yOffset: Float,
): View.OnTouchListener {

    /**
     * The screen is split into tenths; for example, a 1080px width gives 108px steps.
     */
    private val stepWidth: Float = screenWidth / 10
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                event.rawX
                event.rawY
            }
            // Resetting sel after opening means a later tap with no move selects nothing.
            MotionEvent.ACTION_UP -> {
                nav.visibility = View.GONE
                when(nav.sel) {
                    1 -> FunUtils.open(nav.configs.v1)
                    2 -> FunUtils.open(nav.configs.v2)
                    3 -> FunUtils.open(nav.configs.v3)
                    4 -> FunUtils.open(nav.configs.v4)
                    5 -> FunUtils.open(nav.configs.v5)
                }
                nav.sel = 0
            }

            MotionEvent.ACTION_MOVE -> {
                // 获取到手指处的横坐标和纵坐标
                val x = event.rawX
                // y is relative to the view, so dragging above it goes negative; the distance is
                // taken with abs.
                val y = event.y + yOffset
                // The menu appears only once the vertical distance passes 30dp.
                if(nav.visibility == View.GONE && kotlin.math.abs(y) > ViewUtils.dpToPx(30)) nav.visibility = View.VISIBLE
                if(nav.visibility == View.GONE) return false
                val offsetY = kotlin.math.abs(y)
                // Zones overlap and the first match wins; with 108px steps, x=250 at 45dp gives
                // sel 1, while at 60dp it fails zone 1 (55dp cap) and gives sel 2.
                if(x < stepWidth * 3 && offsetY > ViewUtils.dpToPx(10) && offsetY < ViewUtils.dpToPx(55)) {
                    nav.sel = 1
                    return false
                }

                if(x > stepWidth * 2 && x < stepWidth * 4 && offsetY > ViewUtils.dpToPx(40)) {
                    nav.sel = 2
                    return false
                }

                if(x > stepWidth * 4 && x < stepWidth * 6 && offsetY > ViewUtils.dpToPx(65)) {
                    nav.sel = 3
                    return false
                }

                if(x > stepWidth * 6 && x < stepWidth * 9 && offsetY > ViewUtils.dpToPx(40)) {
                    nav.sel = 4
                    return false
                }

                if(x > stepWidth * 7 && offsetY > ViewUtils.dpToPx(10) && offsetY < ViewUtils.dpToPx(55)) {
                    nav.sel = 5
                    return false
                }

                // No zone matched, so releasing now opens nothing.
                nav.sel = 0
            }
        }
        return false
    }
}
