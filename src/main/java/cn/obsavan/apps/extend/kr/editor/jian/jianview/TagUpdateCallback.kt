/*
 * Replaces the node stored on a tag view and re-renders its text, which notifies onUpDataListenr
 * when the shown text changes.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.view.View
import jian.syntax.ScriptNode

class TagUpdateCallback(
    private val view: View,
    private val tagView: JianTagView
) : (ScriptNode) -> Unit {
    override fun invoke(p1: ScriptNode) {
        view.setTag(tagView.eobjTAG, p1)
        tagView.refreshItemText(view)
    }
}
