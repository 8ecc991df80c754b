/*
 * Handles clicks for three unrelated views, chosen by kind: inserting a node from a tagged view in
 * a JianTagView, closing a search page, or confirming and closing a tips view that offers to open
 * an app. target and owner are cast to the types the chosen branch expects, so a mismatched pair
 * throws ClassCastException on click.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.obsavan.page.fv.FvChildPageSearch
import cn.obsavan.page.ivue.OpenAppTipsView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.Node2

// One click listener shared by several views; kind selects the action that runs.
class MultiClickListener(
    private val target: Any,
    private val owner: ViewGroup,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when(kind){
            0->{
                val view = target as View
                val eobjTag = owner as JianTagView
                // Only views tagged with an Node2 can insert; anything else is ignored.
                if(view.getTag(eobjTag.eobjTAG) !is Node2)return

                // The insertion is placed at the clicked view's screen position and receives the
                // tagged node; superData must be set or the !! throws.
                eobjTag.jianListener?.insertNode(
                    ViewUtils.getScreenX(v).toFloat(),
                    ViewUtils.getScreenY(v).toFloat(),
                    eobjTag.superData!!,
                    view.getTag(eobjTag.eobjTAG) as Node2,
                    TagUpdateCallback(
                        view, eobjTag
                    )
                )
            }
            2->{
                val searchPage = owner as FvChildPageSearch
                DimenUtils.toggleKeyboard(target as Context, searchPage.td, true)
                // The query is cleared before the listener closes, so the page is hidden with an
                // empty field.
                searchPage.td.setText("")
                searchPage.listener?.close()
                searchPage.visibility=View.GONE
            }
            else->{
                val listener = target as OpenAppTipsView.Listener
                val tipsView = owner as OpenAppTipsView
                // Reports option 0 with true before closing, then hides the tips view.
                listener.onClick(0, true)
                listener.close()
                tipsView.visibility=View.GONE
            }
        }


    }
}
