/*
 * ViewHolder that slides its item view horizontally with a 200 ms decelerating animation; set
 * mAnimDistance first, then call startAnimation with a direction.
 */
package cn.obsavan.utils.recycler_adapter_touchhelper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import adapter.BaseViewHolder

class MyItemBaseViewHolder(view: View?) : BaseViewHolder(view) {

    var mAnimator // 属性动画
            : ValueAnimator? = null

    var mDirection // 动画方向
            = -1

    fun onItemSelect() {

    }

    fun onItemClear() {

    }
    /**
     * Pixels to scroll; left at 0 the animation moves nothing.
     */
    var mAnimDistance // 动画要跑的距离
            = 0

    init {
        initListener()
    }

    private fun initListener() {
        // Built in init, so the non-null assertions below hold for the holder's life.
        mAnimator = ValueAnimator.ofFloat(0f, 1f)
        mAnimator!!.interpolator = DecelerateInterpolator()
        mAnimator!!.duration = 200
        mAnimator!!.addUpdateListener { animation: ValueAnimator ->
            val factor = animation.animatedFraction
            // Direction 1 scrolls from 0 out to the distance, others from the distance back to 0;
            // with distance 300, fraction 0.5 gives 150 either way.
            if (mDirection == 1) {
                itemView.scrollTo((mAnimDistance * factor).toInt(), 0)
            } else {
                itemView.scrollTo(((1 - factor) * mAnimDistance).toInt(), 0)
            }
        }

        mAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}
        })
    }

    /**
     * 开始动画，方向为 1 时正向滚动，其他值反向滚动
     */
    fun startAnimation(direction: Int) {
        mDirection = direction
        mAnimator!!.start()
    }
}
