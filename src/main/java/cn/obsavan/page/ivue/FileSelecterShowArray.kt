package cn.obsavan.page.ivue

import android.content.Context

class FileSelecterShowArray(private val ctx: Context, private val event: (String) -> Unit, private val hz: Array<String>) : () -> Unit {
    override fun invoke() {
        // An empty array lists every file.
        FileSelecter(ctx, event, hz)
    }
}
