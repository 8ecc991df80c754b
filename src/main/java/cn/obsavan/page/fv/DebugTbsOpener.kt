/*
 * A callable singleton that, given an Fp host, shows an X5 web page for the fixed TBS debug
 * address.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.WebPage
import cn.obsavan.theme.app.Fp

// ── 打开TBS调试页面 ─────────────────────────────────
/**
 * 打开X5内核调试页面回调
 * 打开 http://debugtbs.qq.com/
 */
object DebugTbsOpener : (Fp) -> Unit {
    override fun invoke(host: Fp) {
        host.showPage(WebPage.newItemX5("http://debugtbs.qq.com/"))
    }
}
