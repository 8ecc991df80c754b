/*
 * Casts the held view to e_2 and calls setRefreshing(false) when invoked.
 */
package cn.obsavan.page.fv

import a1.e_2
import android.view.View

internal class StopRefreshAction(private val view: View) : () -> Unit {
    override fun invoke() {
        (view as e_2).setRefreshing(false)
    }
}
