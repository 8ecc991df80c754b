/*
 * Sends a click to one of two editor actions, chosen by kind, and casts owner and target to the
 * types that action needs. Kind 0 works on a JianTagView: it opens a parameter editor or starts a
 * node insertion, depending on the view's MODE. Kind 2 finishes a TextEditer dialog by passing the
 * dialog's text to a callback.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.content.Context
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianIfBlockView
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.TextEditer
import cn.obsavan.theme.def.search.FpSoA
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.CodeNode
import jian.syntax.ParamDef

// One click listener shared by several views; kind selects the action that runs.
class ActionClickListener(val owner: Any, val target: Any, val kind: Int): View.OnClickListener {

    override fun onClick(view: View) {
        // Kinds other than 0 and 2 fall through and do nothing.
        when(kind){
            0->{
                val tagView = owner as JianTagView
                val v = target as View
                val mode = tagView.MODE
                // Mode 2 places the parameter editor at the target view's screen position, while
                // mode 1 places the insertion at the clicked view; any other mode does nothing.
                if(mode == 2){
                    tagView.showParEditer(
                        ViewUtils.getScreenX(v).toFloat(), ViewUtils.getScreenY(v).toFloat(), ParamDef(),
                        AddParamCallback(tagView)
                    )
                }else if(mode == 1){

                    // Nothing happens if jianListener is null, but superData must be set or the !!
                    // throws.
                    tagView.jianListener?.insertNode(
                        ViewUtils.getScreenX(view).toFloat(), ViewUtils.getScreenY(view).toFloat(),
                        tagView.superData!!,
                        CodeNode(),
                        AddNodeCallback(tagView)
                    )
                }
            }
            2->{
                val dialog = owner as TextEditer
                val listener = target as (String) -> Unit
                DimenUtils.toggleKeyboard(dialog.ctx, dialog.mRoot.findViewById<EditText>(R.id.td), true)
                // The text is read before dismiss, so the callback receives whatever the field
                // held when the click happened.
                listener.invoke(dialog.mRoot.findViewById<EditText>(R.id.td).text.toString())
                dialog.dismiss()
            }
        }

    }

}
