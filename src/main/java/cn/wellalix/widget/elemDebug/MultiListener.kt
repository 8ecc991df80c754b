/*
 * Routes item clicks from a ListAdapter to one of several screens chosen by kind, and routes child
 * clicks to a HomePage. target is cast with as, so if kind does not match target's real type, the
 * first click throws ClassCastException.
 */
package cn.wellalix.widget.elemDebug

import adapter.ListAdapter
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutV
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.apps.extend.mk._bofangqi.PlayerSettingsPage
import cn.obsavan.page.HomePage
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class MultiListener(@JvmField val target: Any, @JvmField val kind: Int) :
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemChildClickListener {
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        // Kind 3 expects a QvTabLayoutV, kind 2 a PlayerSettingsPage, and every other value a
        // BookmarkEditorActivity.
        when (kind) {
            3 -> {
                val this2 = target as QvTabLayoutV
                this2.setPos(position)
                return
            }

            2 -> {
                val this2 = target as PlayerSettingsPage
                // A position past the end of the list returns without doing anything.
                val edListItem: EdListItem = this2.fnCard1.listView.list.getOrNull(position) ?: return
                edListItem.name
                val adapter2 = this2.fnCard1.listView.nAdapter
                val value: View? = adapter2?.getViewByPosition(this2.fnCard1.listView, position, R.id.value)
                // Only an EditText value view gets toggleKeyboard with false; other view types, or
                // a row with no bound view, are ignored.
                if (value is EditText) {
                    DimenUtils.toggleKeyboard(value.context, value, false)
                }
                return
            }

            else -> {
                val this2 = target as BookmarkEditorActivity
                val app = App.Companion
                // Flips isSelected, then redraws only that row.
                app.log("onclick", this2.adapter.getItem(position)!!.isSelected)
                this2.adapter.getItem(position)!!.isSelected =
                    !this2.adapter.getItem(position)!!.isSelected
                this2.adapter.notifyItemChanged(position)
                return
            }
        }
    }

    /**
     * Ignores kind and always casts target to HomePage. Clicks on any child other than btnDelete
     * return before the lock is taken.
     */
    override fun onItemChildClick(adapter: ListAdapter, view: View, position: Int) {
        val this2 = target as HomePage
        if (view.id != R.id.btnDelete) {
            return
        }
        this2.readLock.lock()
        try {
            // The database record is deleted before the row leaves items, and the list is redrawn
            // after that. The lock is held for the whole sequence.
            val s = this2.items[position]
            s.delete()
            this2.readLock.lock()
            this2.items.removeAt(position)
            this2.readLock.unlock()
            this2.nAdapter.notifyDataSetChanged()
        } finally {
            this2.readLock.unlock()
        }
    }
}
