/*
 * Ignores its argument and re-binds the menu data to the EONObj given at construction.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import cn.obsavan.apps.extend.eon.eonobj.EONObj

internal class QrMenuAttrCallback(
    private val setup: QrMenu,
    private val eon: EONObj,
) : (EONObj) -> Unit {
    override fun invoke(it: EONObj) {
        setup.mData.bindConfig(eon)
    }
}
