/*
 * Builds an attribute card view: the init block inflates its layout and binds the header title,
 * hide button and attribute container, and inin later hands that container to an MkSetupFactory
 * that fills it from an EONObj. The listener, eon and factory fields are lateinit, so inin must
 * run before any of them is read. Edits reported by the factory go back out through upListener.
 */
package cn.obsavan.apps.extend.kr.mk_card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.mk.MkSetupFactory
import cn.obsavan.jusou.R

class KrCardAttr(context:Context,attrs: AttributeSet? = null,defStyleAttr:Int = 0) : LinearLayout(context,null){

    var sign = ""

    lateinit var ttName:TextView
    lateinit var btnHide:ImageView
    lateinit var headView:View

    lateinit var frameAttr:LinearLayout

    lateinit var factory:MkSetupFactory

    lateinit var listener:InputEditor
    lateinit var eon:EONObj

    init {
        View.inflate(context, (R.layout.kz_r_main_card_attr), this)
        headView = findViewById(R.id.headView)
        ttName = findViewById(R.id.ttName)
        btnHide = findViewById(R.id.btnHide)

        frameAttr = findViewById(R.id.frameAttr)

        btnHide.visibility = View.VISIBLE
        // Clicks on the hide button are routed through EditorClickDispatcherC with this card and
        // the code 2.
        btnHide.setOnClickListener(EditorClickDispatcherC(this,2))
    }

    fun inin(listener: InputEditor, eon: EONObj, upListener:((EONObj)->Unit)) {
        this.listener = listener
        this.eon = eon

        // the callback reads the current eon when it fires
        this.factory = MkSetupFactory(context,frameAttr,listener,eon){
            upListener(this.eon)
        }
    }

    fun setName(str:String){
        ttName.text = str
    }

}
