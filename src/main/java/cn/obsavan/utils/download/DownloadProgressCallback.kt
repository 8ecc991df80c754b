/*
 * Turns the stored cur and total into a percentage and posts an ongoing, non-auto-cancelling
 * notification with a progress bar that opens the host intent when tapped.
 */
package cn.obsavan.utils.download

import android.app.PendingIntent
import android.content.ContentValues
import cn.obsavan.jusou.R
import com.blankj.utilcode.util.NotificationUtils
import app.tasks.HostContext

class DownloadProgressCallback(private val contentValue: ContentValues): (HostContext) -> Unit {

    override fun invoke(ctx: HostContext) {
        var t = contentValue.getAsLong("cur")
        val t0 = contentValue.getAsLong("total")
        // Example: cur 250 with total 1000 gives 25; when total is 0, cur is used unchanged.
        if(t0 > 0) {
            if(t > 0) {
                t = (t.toDouble() / t0 * 100).toLong()
            }
        }

        NotificationUtils.notify(DownloadManager.NOTIFICATION_ID) { builder ->
            ctx.intent.putExtra("notification", DownloadManager.NOTIFICATION_ID)

            builder.setSmallIcon(R.mipmap.logo_max)
            builder.setShowWhen(true)
            val ts = "正在下载文件 ~ $t% "
            // Caps the text at 5120 characters.
            builder.setContentText(if(ts.length>5*1024)ts.subSequence(0, 5*1024) else ts)
            builder.setOngoing(true)
            builder.setProgress(100, t.toInt(), false)
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, ctx.intent, PendingIntent.FLAG_UPDATE_CURRENT))
            builder.setAutoCancel(false)
        }
    }
}
