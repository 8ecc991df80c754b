/*
 * Opens a FileSelecter limited to a single hz value, passed as a one-element array.
 */
package cn.obsavan.page.ivue

import android.content.Context

class FileSelecterShowSingle(private val ctx: Context, private val event: (String) -> Unit, private val hz: String) : () -> Unit {
    override fun invoke() {
        FileSelecter(ctx, event, arrayOf(hz))
    }
}
