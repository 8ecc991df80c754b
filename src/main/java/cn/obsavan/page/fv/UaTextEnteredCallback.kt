package cn.obsavan.page.fv

import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * Applies a user agent typed in by hand to the site settings.
 */
internal class UaTextEnteredCallback(
    private val UA: EdListItem,
    private val `this`: FvWebsiteSetup,
    private val position: Int,
) : Function1<String, Unit> {
    override fun invoke(td0: String) {
this.UA.value = td0
        `this`.lv.re(position)
        // An empty entry is stored as is, which matches clearing through menu item 0.
        `this`.sql?.ua = td0
        `this`.sql?.save()
    }
}
