/*
 * Carries the page URL and the host that rule domains are checked against.
 */
package cn.obsavan.apps.luyou.ad

import java.io.Serializable

class AdRequestWebsiteItem: Serializable {
    var url = ""
    var host = ""
}
