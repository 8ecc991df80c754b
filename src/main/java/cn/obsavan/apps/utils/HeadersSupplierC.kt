/*
 * Exposes a fixed headers map as a MapProvider, returning the same instance on each call.
 */
package cn.obsavan.apps.utils

import headers.MapProvider

internal class HeadersSupplierC(private val headers: HashMap<*, *>) : MapProvider {
    override fun get(): Map<*, *>? {
        return headers
    }
}
