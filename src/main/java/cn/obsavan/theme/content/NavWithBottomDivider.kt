/*
 * Wraps a QvNav in a vertical LinearLayout with a one-pixel divider above it, and recolours both
 * on each up call before passing that call on to the wrapped nav.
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
import cn.obsavan.toolutils.ColorUtils
@SuppressLint("ViewConstructor")
class NavWithBottomDivider(ctx: Context, val fv: QvNav) : LinearLayout(ctx), OnNavUpListener {

    val xian: View = View(ctx)

    init {
        orientation = VERTICAL
        addView(xian, LayoutParams.MATCH_PARENT, 1)
        addView(fv)
    }

    override fun up(lp: Page, backgroundColor: Int, textColor: Int) {
        // On the m:home page the divider is removed from layout.
        if (lp.PAGE_URL == "m:home") {
            xian.visibility = View.GONE
        } else {
            xian.visibility = View.VISIBLE
            // A light background picks navXianColor and a dark one navXianColorNight, so the
            // divider contrasts with the bar.
            val resId = if (ColorUtils.isLight(backgroundColor)) R.color.navXianColor else R.color.navXianColorNight
            xian.setBackgroundResource(resId)
        }
        setBackgroundColor(backgroundColor)
        fv.up(lp, backgroundColor, textColor)
    }
}
