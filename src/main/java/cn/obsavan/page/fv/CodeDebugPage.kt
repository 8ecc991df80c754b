/*
 * Hosts a code editor inside an ExtendHeadView header page, with a play button that opens a bottom
 * dialog for running the code. Incoming items fill the editor, and editor events go to an
 * FvE3Debug.DebugEditorListener bound to this page.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.ETextCodeEditView
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import com.github.ahmadaghazadeh.editor.processor.language.CodeLanguage

class CodeDebugPage(context: Context, attributeSet: AttributeSet? = null, defStyleAttrInt:Int = 0)
    : ExtendHeadView(context, null) {
    val root: ETextCodeEditView = ETextCodeEditView(context, null)

    init {
        setView(root)
        setName("简"+App.getStringRes(R.string.调试))
        // This local btn1 shadows the inherited header button and is cast to ImageView so it can
        // be tinted and given the play icon.
        val btn1 = btn1 as ImageView
        ViewUtils.setTint(btn1, App.getColor(R.color.select))
        btn1.setImageResource(R.mipmap.bofang)
        btn1.setOnClickListener {
            openDebugDialog(this,it)
        }
        setBtnFrameVisible(true)
        btn1.visibility = View.VISIBLE
        root.language = CodeLanguage()
        root.text = ""
        root.setEnVar(false)
        root.qrListener = FvE3Debug.DebugEditorListener(this)

    }


    override fun onItemsChanged(list: List<OItem>?) {
        // Only a list of exactly one item replaces the text; null, empty or longer lists leave the
        // editor unchanged.
        if(list?.size == 1){
            val v = list!![0].v
            root.text = Mg.resolveSign(v)
        }
    }

    companion object{

        fun openDebugDialog(page:CodeDebugPage,view:View){
            // A new FvE3DebugView is built on each click and passed, together with the page, to
            // RunCodeListener.
            val view = FvE3DebugView(page.context)
            Widget.showBottomDialog(view,false,-1,-1, FvE3Debug.RunCodeListener(view,page))
        }
    }


}
