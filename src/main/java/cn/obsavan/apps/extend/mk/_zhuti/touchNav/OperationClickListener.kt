package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.view.View
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.editor.CodeEditResult

/**
 * Opens the code editor for a button's "操作". The result goes back to the same EONObj through
 * TouchNavDataEditResultCallback.
 */
class OperationClickListener(val eon: EONObj, field:String, val navData: TouchNavData, val view: View, val index: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        val item = CodeEditResult(-1,"")
        val t = eon["操作"]
        // Only an EonE3 value is prefilled. Any other kind starts the editor empty.
        if(t is EonE3) item.text = t.value
        navData.listener.attach(item, null, TouchNavDataEditResultCallback(view, eon, "操作", navData, index))
    }
}
