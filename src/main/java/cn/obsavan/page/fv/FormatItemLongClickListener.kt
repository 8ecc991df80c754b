/*
 * Handles the option picked after a long press on one line of FvWebCode's format list. Index 0
 * focuses that line's text, 1 copies it, and 2 stores the text under a temporary sign and opens it
 * on a debug page. Any other index is ignored.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R

internal class FormatItemLongClickListener(
    private val owner: FvWebCode,
    private val position: Int,
) :
    (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                owner.findViewById<CodeFormatListView>(R.id.codeformatView).focusItemText(position)
            }
            1 -> {
                // The copy needs a HostContext, so it is deferred through App.runWithActivity
                // instead of running here.
                App.runWithActivity(
                        FormatItemCopyHandler(
                            owner,
                            position
                        )
                    )
            }
            2 -> {
                        val sign = Mg
                            .newTmpSign(
                                owner.findViewById<CodeFormatListView>(R.id.codeformatView)
                                    .getItemText(position)
                            )
                        // The URL has the form "m:" + resource label + "/" + sign, and the sign
                        // from Mg.newTmpSign stands for the line's text.
                        owner.openUrl("m:" + App.getStringRes(R.string.E2调试) + "/" + sign)
                    }
        }
    }
}
