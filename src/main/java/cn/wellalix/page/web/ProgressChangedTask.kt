package cn.wellalix.page.web

import cn.obsavan.apps.data.PageState

/**
 * Finishes a load the page script did not report: at progress 100 a page that is not complete
 * yet runs its completion steps.
 */
internal class ProgressChangedTask(private val progress: Int, private val client: MVueChromeClient) : () -> Unit {
    override fun invoke() {
        val web = client.mWeb
        if (progress >= 100 && web.webData.state != PageState.complete) web.onLoadComplete()
    }
}
