package cn.obsavan.page.ivue

import android.content.Context

class FileSelecterShowArray(private val ctx: Context, private val event: (String) -> Unit, private val hz: Array<String>) : () -> Unit {
    override fun invoke() {
        // Spreads hz into the vararg, so an empty array passes no values.
        FileSelecter(ctx, event, *hz)
    }
}
