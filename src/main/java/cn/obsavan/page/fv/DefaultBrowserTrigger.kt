/*
 * Ignores the position it receives and runs DefaultBrowserSetter through App.runWithActivity.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App

// ── 触发默认浏览器设置 ──────────────────────────────────
/**
 * 触发设置默认浏览器任务回调
 */
object DefaultBrowserTrigger : (Int) -> Unit {
    override fun invoke(pos: Int) {
        App.runWithActivity(DefaultBrowserSetter)
    }
}
