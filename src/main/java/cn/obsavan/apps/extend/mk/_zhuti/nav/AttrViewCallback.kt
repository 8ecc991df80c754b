/*
 * Applies nav settings from the captured eon rather than the invoked argument: a height that
 * defaults to 50, and side padding at 80% of 两侧边距 when positive.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import cn.obsavan.apps.extend.eon.eonobj.EONObj

class AttrViewCallback(
    private val navCard: QrNav,
    private val eon: EONObj
) : (EONObj) -> Unit {

    override fun invoke(obj: EONObj) {

        // 高度
        navCard.mLayout.setNavHeight(eon.int_("高度", 50))

        val leftRight = eon.int_("两侧边距", 0)
        if (leftRight > 0) {
            navCard.mLayout.setLeft2RightPadding((leftRight * 0.8).toInt())
        }


    }
}
