/*
 * Reacts to the Enter key for two frames, with kind choosing which one. For kind 0 an
 * FvExtendBatchManager leaves search mode. For any other kind an FvUserDataView clears its search
 * text and reloads its current page. onKey always returns false, so the key event is never
 * consumed here.
 */
package cn.obsavan.page.fv

import android.view.KeyEvent
import android.view.View
import cn.obsavan.page.local.LocalVueFrame

class KeyEnterListener(frame: LocalVueFrame, kind: Int) : View.OnKeyListener {
    private val kind: Int = kind
    private val target: Any = frame

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return when (this.kind) {
            0 -> {
                val manager = this.target as FvExtendBatchManager
                if (keyCode == 66) { //回车
                    manager.setSearchMode(false)
                }
                false
            }

            else -> {
                val dataView = this.target as FvUserDataView
                if (keyCode == 66) {
                    dataView.tdSearch.setText("")
                    // Reloading curPageIndex after clearing the text redisplays the same page
                    // without the search filter.
                    dataView.onPageChanged(dataView.curPageIndex)
                }
                false
            }
        }
    }
}
