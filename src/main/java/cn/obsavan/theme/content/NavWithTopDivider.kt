/*
 * Stacks a QvNav above a fixed one-pixel divider coloured xian2 inside a vertical LinearLayout.
 */
package cn.obsavan.theme.content

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.apps.extend.mk._zhuti.nav.OnNavUpListener
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNav
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Page

@SuppressLint("ViewConstructor")
class NavWithTopDivider(ctx: Context, val fv: QvNav) : LinearLayout(ctx), OnNavUpListener {

    val xian: View = View(ctx)

    init {
        orientation = VERTICAL
        addView(fv)
        xian.setBackgroundResource(R.color.xian2)
        addView(xian, LayoutParams.MATCH_PARENT, 1)
    }

    /**
     * Only forwards to the nav, so this wrapper's background and divider colour never change.
     */
    override fun up(lp: Page, backgroundColor: Int, textColor: Int) {
        fv.up(lp, backgroundColor, textColor)
    }
}
