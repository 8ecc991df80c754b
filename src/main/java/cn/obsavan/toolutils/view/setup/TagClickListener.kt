/*
 * Handles a click on one tag in a row of tags. It reads the tag's Int index from R.id.TAG, reports
 * it to onItemClickListener and then asks owner to highlight that index within layout.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.LinearLayout
import cn.obsavan.jusou.R

class TagClickListener(
    val onItemClickListener: (View, Int) -> Unit,
    val tagView: View,
    val owner: SetupItemFactory,
    val layout: LinearLayout
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The tag under R.id.TAG must be an Int here. A missing tag or any other type makes the
        // cast throw.
        onItemClickListener.invoke(tagView, tagView.getTag(R.id.TAG) as Int)
        // Highlighting runs after the listener, so the listener sees the old highlight.
        owner.highlightSelectedTag(layout, tagView.getTag(R.id.TAG) as Int)
    }
}
