/*
 * Opens a non-null link of at least five characters with whatever activity handles ACTION_VIEW for
 * it, started through the given HostContext, and prints and swallows any exception from parsing or
 * starting.
 */
package cn.obsavan.page.ivue.videoplayer

import android.content.Intent
import android.net.Uri
import app.tasks.HostContext
class ShareVideoCallback(private val url: String?) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        url?.let { link ->
            try {
                if (link.length >= 5) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val content_url = Uri.parse(link)
                    intent.data = content_url
                    it.startActivity(intent)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
