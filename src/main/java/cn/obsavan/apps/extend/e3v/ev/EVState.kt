package cn.obsavan.apps.extend.e3v.ev

import android.app.Dialog
import android.view.ViewGroup
import cn.obsavan.apps.extend.eon.eonobj.EONObj

/**
 * What a script view keeps beside its Android view: the sizes, spacing and gravity its script set
 * (applied in upViewData), its selection, the dialog it shows in, the values it stores, and
 * whether it was destroyed.
 */
class EVState {
    var width = ViewGroup.LayoutParams.WRAP_CONTENT
    var height = ViewGroup.LayoutParams.WRAP_CONTENT
    var minWidth = 0
    var maxWidth = 0
    var minHeight = 0
    var maxHeight = 0
    var weight = 0f
    var gravity = 0

    /** Spacing by side: 0 left, 1 top, 2 right, 3 bottom. */
    var paddings = HashMap<Int, Int>()
    var margins = HashMap<Int, Int>()

    var selected = false
    var destroyed = false
    var dialog: Dialog? = null
    val dataStore = EONObj()
    /** The control's attributes as written in its layout (标识 and the rest). */
    var eon = EONObj()
}
