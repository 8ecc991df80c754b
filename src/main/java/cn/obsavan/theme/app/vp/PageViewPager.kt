/*
 * A ViewPager that decides which horizontal drags it pages on and which it reports to a
 * SlideListener, and can draw a stacked slide with a moving shadow. On each down,
 * onInterceptTouchEvent works out edge locks from canToLeft, canToRight and
 * AppConfigUtils.pageTouchMode. Moves toward an unlocked side go to onSlideListener and are kept
 * from ViewPager, while other events reach its own interception. PageTransformer acts only when
 * enableAnim is set and anim is 1, moving shadowView between pages and tracking its host in
 * currentPage.
 */
package cn.obsavan.theme.app.vp

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

open class PageViewPager : ViewPager {
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        overScrollMode = View.OVER_SCROLL_NEVER
        setPageTransformer(false, PageTransformer())
        // A single shadow view is made here and moved between pages, never created per page.
        shadowView = SlideShadowView(this.context)
    }

    var disallowIntercept = false
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    /**
     * When true, drags with the finger right of downX are not reported and are left to ViewPager.
     */
    private var leftEdgeLocked = false

    /**
     * downX anchors the whole drag; lastX advances on each handled move so onSlide also gets the
     * step since the last move.
     */
    private var downX = 0f
    private var lastX = 0f

    /**
     * Fixed by the first reported move; later moves to the other side are still withheld from
     * ViewPager but no longer reported.
     */
    private var direction: Direction? = null

    enum class Direction {
        toLeft, toRight, none
    }

    var onSlideListener: SlideListener? = null

    var currentPage: View? = null
    var enableAnim = false
    var anim = 0

    /**
     * When both are false no side is locked on down, so every nonzero drag goes to the listener.
     */
    var canToLeft = true
    var canToRight = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var isIntercept = false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x

                direction = Direction.none
                rightEdgeLocked = false
                leftEdgeLocked = false
                if (canToLeft || canToRight) {
                    // 按触摸模式决定哪一侧的滑动交给 ViewPager 自身处理
                    when (AppConfigUtils.pageTouchMode) {
                        0 -> {
                            leftEdgeLocked = canToRight
                            rightEdgeLocked = canToLeft
                        }
                        1->{
                            // Mode 1 locks only the side for the screen half where the touch
                            // began, e.g. downX 200 on a 1080-wide screen can only lock rightward
                            // drags.
                            if(downX<AppData.screenWidth/2){
                                leftEdgeLocked = canToRight
                            }else{
                                rightEdgeLocked = canToLeft
                            }
                        }
                        2 -> {
                            // Mode 2 locks a side only for touches starting within 20dp of that
                            // screen edge.
                            val s = ViewUtils.dpToPx(20)
                            if(downX<s){
                                leftEdgeLocked = canToRight
                            }else if(downX>AppData.screenWidth-s){
                                rightEdgeLocked = canToLeft
                            }
                        }
                        // Mode 3 sets no locks, so all drags go to the listener.
                        3->{

                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onSlideListener?.onSlideEnd()

            }
        }

        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                try {
                    // Positive means the finger moved left of downX, e.g. downX 100 and x 80 give
                    // 20, reported as onSlide(20, lastX - 80).
                    var chazhi = downX - ev.x;
                    if (chazhi < 0 && !leftEdgeLocked) {
                        if (direction == Direction.none) {
                            direction = Direction.toRight
                        }
                        if (direction == Direction.toRight) {
                            onSlideListener?.onSlide(chazhi, lastX - ev.x)
                        }
                        lastX = ev.x
                    } else if (chazhi > 0 && !rightEdgeLocked) {
                        if (direction == Direction.none) {
                            direction = Direction.toLeft
                        }
                        if (direction == Direction.toLeft) {
                            onSlideListener?.onSlide(chazhi, lastX - ev.x)
                        }
                        lastX = ev.x
                    } else {
                        isIntercept = true
                    }
                } catch (er: Exception) {
                    er.printStackTrace()
                    isIntercept = true
                }
            }
            else -> {
                // Down, up and cancel always reach the superclass, so ViewPager tracks each
                // gesture even when its moves are withheld.
                isIntercept = true
            }
        }
        return if (isIntercept) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            true
        }
    }

    override fun getChildDrawingOrder(childCount: Int, drawingIndex: Int): Int {
        return try {
            super.getChildDrawingOrder(childCount, drawingIndex)
        } catch (e: Exception) {
            drawingIndex
        }
    }

    /**
     * Starts true, but every ACTION_DOWN resets it before a move reads it; when true, drags with
     * the finger left of downX go to ViewPager.
     */
    private var rightEdgeLocked = true


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (e: Exception) {

        }
    }

    interface SlideListener {
        fun onSlideEnd();
        fun onSlide(dx: Float, dy: Float);
    }

    var shadowView: SlideShadowView? = null


    inner class PageTransformer : ViewPager.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            if (!enableAnim)
                return
            if (anim == 1) {
                val pageWidth = page.width
                val pageHeight = page.height
                // Once any page settles at exactly 0, the shadow leaves its host and currentPage
                // is cleared for the next slide.
                if (position == 0.0f && currentPage != null) {
                    shadowView!!.position = position

                    when (val parent = currentPage) {
                        is FrameLayout -> {
                            parent.removeView(shadowView)
                        }
                        is RelativeLayout -> {
                            parent.removeView(shadowView)
                        }
                        else -> {
                            // Other host types never get the shadow added, so there is nothing to
                            // remove.
                            App.log("asdfsdf", parent?.javaClass)
                        }
                    }
                    currentPage = null
                }


                if (position < -1.0f) {
                    page.alpha = 0f
                } else if (position <= 0.0f) {
                    page.alpha = 1f
                    // Cancels the scroll so this page stays put while its neighbour moves, e.g.
                    // position -0.3 on a 1000px page gives translationX 300.
                    page.translationX = pageWidth * -position
                    val flag = position == 0.0f
                    if (shadowView != null && !flag) {

                        // Only the page already hosting the shadow updates its progress; any other
                        // page takes the shadow over below.
                        if (page == currentPage) {
                            shadowView!!.setPosition(position)
                        }
                        if (currentPage != null && currentPage == page) {

                        } else {
                            when (val parent = currentPage) {
                                is FrameLayout -> {
                                    parent.removeView(shadowView)
                                }
                                is RelativeLayout -> {
                                    parent.removeView(shadowView)
                                }
                            }
                            // Set even when the page is neither layout type, in which case no
                            // shadow is added.
                            currentPage = page
                            when (page) {
                                is FrameLayout -> {
                                    page.addView(shadowView)
                                }
                                is RelativeLayout -> {
                                    page.addView(shadowView)
                                }
                            }

                        }
                    }
                } else if (position <= 1.0f) {
                    page.alpha = 1f
                } else {
                    page.alpha = 0f
                }


            }
        }
    }
}
