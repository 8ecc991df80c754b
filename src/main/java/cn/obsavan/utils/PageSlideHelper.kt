package cn.obsavan.utils

import android.view.View
import android.view.ViewGroup
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.vp.PageViewPager
import cn.obsavan.toolutils.ViewUtils

/**
 * Puts a window's back and forward arrows (leftImage, rightImage in root) off screen by a 35dp
 * negative margin; the pager's slide listener pulls them in as the user drags.
 */
class PageSlideHelper(viewPager: PageViewPager, root: View) {
    init {
        val margin = ViewUtils.dpToPx(35)
        (root.findViewById<View>(R.id.leftImage)?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = -margin
        (root.findViewById<View>(R.id.rightImage)?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = -margin
        viewPager.requestLayout()
    }
}
