/*
 * Replaces a URL span's click with a dialog of bundled asset text, chosen by the span's url, and
 * draws the span underlined in a fixed blue-grey.
 */
package cn.obsavan.ativitity

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.FileUtils

class LinkClickSpan(private val span: URLSpan, private val activity: MainActivity) : ClickableSpan() {
    override fun onClick(view: View) {
        val t =
            if (span.url == "fuwu") {
                // Only the fuwu text gets its newlines turned into HTML breaks; the yinsi text is
                // shown as read, and a missing asset shows as an empty string.
                FileUtils.readAsset(activity, "text/fuwu")?.replace("\n", "<br/>")
            } else {
                FileUtils.readAsset(activity, "text/yinsi")
            } ?: ""

        DiaUtils.showText(t)

    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.argb(255, 54, 92, 124)
        ds.isUnderlineText = true
    }
}
