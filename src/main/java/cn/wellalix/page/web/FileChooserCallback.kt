package cn.wellalix.page.web

import android.net.Uri
import android.webkit.ValueCallback
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.FileSelecter
import java.io.File

/** A page's file input: the chosen file goes back to the page, or nothing without an activity. */
internal class FileChooserCallback(private val callback: ValueCallback<Array<Uri>>?) : () -> Unit {
    override fun invoke() {
        val ctx = App.getAc()
        if (ctx == null) {
            callback?.onReceiveValue(null)
            return
        }
        FileSelecter.show(ctx, null) { path ->
            callback?.onReceiveValue(arrayOf(Uri.fromFile(File(path))))
        }
    }
}
