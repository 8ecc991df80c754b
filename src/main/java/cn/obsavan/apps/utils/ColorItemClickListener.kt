/*
 * Handles taps on an editable list: the row at position 1 opens color tools seeded with the
 * current color, and every other row moves input focus to that row's edit field.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter
import adapter.ListAdapter.OnItemClickListener
import kotlin.jvm.internal.Ref

internal class ColorItemClickListener(
    private val colorValue: Ref.IntRef,
    private val listView: EdListView?,
    private val cardView: CardView?,
    private val textView: TextView?
) : OnItemClickListener {

    override fun onItemClick(adapter: ListAdapter, v: View, pos: Int) {
        if (pos == 1) {
            // The color is read from the shared ref at tap time, and the same ref goes to
            // ColorToolsCallback along with the list and views.
            val color = colorValue.element
            App.runAction(ShowColorToolsAction(
                color,
                false,
                ColorToolsCallback(listView, pos, colorValue, cardView, textView)
            ))
        } else {
            // A null list view throws here; the position 1 path passes a null list view on without
            // touching it.
            listView!!.focusEditText(pos)
        }
    }
}
