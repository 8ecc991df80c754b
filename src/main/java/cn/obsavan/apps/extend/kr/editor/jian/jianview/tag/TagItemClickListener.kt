/*
 * On click, passes the fixed index to the row's onItemClickListener, but does nothing while the
 * row's moveView flag is set.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

class TagItemClickListener(
    private val tagView: JianTagRowView,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!tagView.moveView) {
            tagView.onItemClickListener?.invoke(index)
        }
    }
}
