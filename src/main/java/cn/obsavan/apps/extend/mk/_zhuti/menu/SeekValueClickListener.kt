/*
 * Tapping a seek row's value opens numeric input, prefilled with the stored value or -1.
 * QrMenuAttrSeekCallback receives the result with both the row and the tapped view.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.view.View
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MkSetupFactory
import cn.obsavan.toolutils.DiaUtils

internal class SeekValueClickListener(val key: String, val eon: EONObj, val view: View, val factory: MkSetupFactory): View.OnClickListener {
    override fun onClick(v: View?) {
        // v!! throws if the click arrives with no view.
        DiaUtils.showInputNum(key,QrMenuAttrSeekCallback(eon, key,view,v!!,factory),"-1=拉伸，-2=自适应内容，其它值则固定大小",eon.int_(key, -1).toString())
    }
}
