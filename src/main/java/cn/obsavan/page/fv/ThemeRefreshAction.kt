package cn.obsavan.page.fv

/** Redraws the settings row after a change that needs it, once. */
class ThemeRefreshAction(val page: FvSetUI, val position: Int) : () -> Unit {
    override fun invoke() {
        page.needRefresh = false
        page.listView.re(position)
    }
}
