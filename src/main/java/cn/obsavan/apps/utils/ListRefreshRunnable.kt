/*
 * Refreshes the list with the id read from upId when run, not when built; a null list view throws.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Ref

internal class ListRefreshRunnable(
    private val listView: ListView?,
    private val upId: Ref.IntRef
) : Runnable {
    override fun run() {
        listView!!.re(upId.element)
    }
}
