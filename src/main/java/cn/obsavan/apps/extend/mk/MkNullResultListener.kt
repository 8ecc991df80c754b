/*
 * Load callback whose onLoaded has an empty body, so the result, headers and item passed to it are
 * dropped.
 */
package cn.obsavan.apps.extend.mk

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.item.NetItem
import okhttp3.Headers
/**
 * 什么都不做的加载回调
 */
class MkNullResultListener: MKV.LoadCallback {

    override fun onLoaded(result: EONObj, response: Headers?, item: NetItem?) {

    }

}
