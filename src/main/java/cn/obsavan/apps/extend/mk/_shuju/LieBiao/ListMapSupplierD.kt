/*
 * Returns the owning adapter's headers map, read on every access, as the global map.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import provider.MapProvider

class ListMapSupplierD(private val owner: QmListAdapter) : MapProvider {
    override val globalMap: MutableMap<String, Any>
        get() = owner.headers
}
