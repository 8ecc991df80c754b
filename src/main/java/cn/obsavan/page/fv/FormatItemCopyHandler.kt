/*
 * Once a HostContext is supplied, copies the text of one line of the owner's code-format list,
 * picked by the stored position, through DimenUtils.copyText.
 */
package cn.obsavan.page.fv

import app.tasks.HostContext
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils

internal class FormatItemCopyHandler(
    private val owner: FvWebCode,
    private val position: Int,
) : (HostContext) -> Unit {
    override fun invoke(context: HostContext) {
        DimenUtils.copyText(
            context,
            owner.findViewById<CodeFormatListView>(R.id.codeformatView)
                .getItemText(position)
        )
    }
}
