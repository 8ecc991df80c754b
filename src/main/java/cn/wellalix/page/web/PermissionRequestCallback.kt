package cn.wellalix.page.web

import android.webkit.PermissionRequest

/** After every resource was asked for: grants the allowed ones, or denies when none was allowed. */
internal class PermissionRequestCallback(
    private val request: PermissionRequest,
    private val allowed: ArrayList<String>
) : () -> Unit {
    override fun invoke() {
        if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
    }
}
