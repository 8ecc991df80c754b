/*
 * Handles a confirmation result. Only choice 0 removes the entry at the fixed position and
 * refreshes the whole list; other choices do nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

class EonEditListViewRemoveCallback(
    private val owner: ObjectListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        if (it == 0) {
            owner.list.removeAt(position)
            owner.re()
        }
    }
}
