/*
 * Writes a clicked tip's name into the td EditText found under owner.mRoot, in place of the
 * current selection, and puts the cursor after the inserted name.
 */
package cn.obsavan.page.ivue

import adapter.ListAdapter
import android.view.View
import android.widget.EditText
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.StringUtils

class TipsClickListener(val owner: TextEditer) : ListAdapter.OnItemClickListener {
    override fun onItemClick(adapter: ListAdapter, v: View, positon: Int) {
        val td = (owner.mRoot.findViewById<View>(R.id.td)) as EditText
        // The !! throws when the position has no item.
        val item = owner.mRoot.findViewById<ListView>(R.id.listTips).getItem(positon)!!
        val name = item.name ?: ""
        // The start is read before setText changes the text. With the start at 2 and the name
        // "xy", the cursor ends at 4.
        val selectionStart = td.selectionStart

        td.setText(
            StringUtils.replaceRange(
                td.text.toString(), name, td.selectionStart, td.selectionEnd
            )
        )
        td.setSelection(selectionStart + name.length)
    }
}
