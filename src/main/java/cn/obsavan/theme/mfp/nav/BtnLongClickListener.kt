/*
 * Opens a nav button's longType action on long press and consumes the event only when longType is
 * nonzero.
 */
package cn.obsavan.theme.mfp.nav

import android.view.View
import cn.obsavan.apps.utils.FunUtils

class BtnLongClickListener(private val btn: MfpNavBtn): View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        FunUtils.open(btn.longType)
        return btn.longType != 0
    }
}
