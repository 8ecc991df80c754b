/*
 * Handles the long-press menu of one tag. Choice 0 edits its name, 1 opens the editor for a new
 * ParamDef inserted near it, 2 and 3 move the view one place left or right, and 4 removes it. pos
 * is read once through positionOf before any change is made.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import jian.syntax.ParamDef

class TagMenuCallback(
    private val tagView: JianTagView,
    private val view: View,
    private val ttName: TextView
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val pos = tagView.positionOf(view)
        when (i) {
            0 -> {
                val node = view.getTag(tagView.eobjTAG)
                // A tag whose node is not a ParamDef gets a fresh ParamDef to edit, rather than
                // the view's own node.
                val pp = (node as? ParamDef) ?: ParamDef()
                tagView.showParEditer(
                    view.x,
                    view.y,
                    pp,
                    ParamNameEditCallback(pp, tagView, ttName)
                )
            }
            1 -> tagView.showParEditer(
                view.x,
                view.y,
                ParamDef(),
                ParamInsertCallback(tagView, pos)
            )
            2 -> {
                // Moves left only when the view is not first and there is more than one child.
                if (pos > 0 && tagView.childCount > 1) {
                    // The view is detached before it is added again at pos - 1, since a view that
                    // still has a parent cannot be added; refreshItemText then re-renders it.
                    tagView.removeViewAt(pos)
                    tagView.addView(view, pos - 1, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                    tagView.refreshItemText(view)
                    tagView.postInvalidate()
                }
            }
            3 -> {
                // Moves right only when the view is not the last child; with 4 children, pos 3
                // stays where it is.
                if (pos < tagView.childCount - 1) {
                    tagView.removeViewAt(pos)
                    tagView.addView(
                        view, pos + 1,
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    )
                    tagView.refreshItemText(view)
                    tagView.postInvalidate()
                }
            }
            4 -> {
                // Removal here does not call onUpDataListenr, unlike the delete in
                // BlankTagMenuCallback.
                tagView.removeViewAt(pos)
            }
        }
    }
}
