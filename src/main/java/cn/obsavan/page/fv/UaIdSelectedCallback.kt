package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * Applies the user agent picked from the saved list to the site settings.
 */
internal class UaIdSelectedCallback(
    private val UA: EdListItem,
    private val LI: ArrayList<ListItem>,
    private val `this`: FvWebsiteSetup,
    private val position: Int,
) : Function1<Int, Unit> {
    /**
     * The row is redrawn even when sql is null, so the new value can show without being saved.
     */
    override fun invoke(i: Int) {
this.UA.value = this.LI[i].msg
        `this`.lv.re(position)
        `this`.sql?.ua = this.UA.value
        `this`.sql?.save()
    }
}
