/*
 * Opens TextEditer with the host's current ttRule text and the mode number held in type, then
 * writes the edited rule back into ttRule.
 */
package cn.obsavan.page.fv

import android.widget.TextView
import app.tasks.HostContext
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.TextEditer
import kotlin.jvm.internal.Ref

internal class RuleEditAction(
  private val type: Ref.IntRef,
  val host: FvE2Debug
) : (HostContext) -> Unit {
  override fun invoke(root: HostContext) {
    TextEditer.show(root, type.element, "", host.findViewById<TextView>(R.id.ttRule).text.toString()) {
      host.findViewById<TextView>(R.id.ttRule).text = it
    }
  }
}
