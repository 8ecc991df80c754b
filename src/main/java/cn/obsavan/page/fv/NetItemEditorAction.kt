/*
 * Opens the request editor on the host's netItem, then stores the edited item and fetches again
 * through getNetData.
 */
package cn.obsavan.page.fv

import app.tasks.HostContext
import cn.obsavan.page.ivue.NetItemEditer

internal class NetItemEditorAction(
  val host: FvE2Debug
) : (HostContext) -> Unit {
  override fun invoke(root: HostContext) {
    NetItemEditer(host.netItem) {
      host.netItem = it
      host.getNetData()
    }.showIn(root.supportFragmentManager, null)
  }
}
