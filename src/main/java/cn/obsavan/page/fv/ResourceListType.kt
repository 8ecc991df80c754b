/*
 * Captures the generic List<WebResItem?> type so Gson can parse the resource list.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.c.WebResItem
import com.google.gson.reflect.TypeToken

class ResourceListType: TypeToken<List<WebResItem?>?>() {
}
