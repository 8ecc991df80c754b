/*
 * Receives the ad-block plugin check and stores the result; on false it switches the row back off.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils

class EnableAdFilterCallback(val page: AdFilterPage, val position: Int): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        AppConfigUtils.setAdBlock(p1)
        if (!p1) {
            page.listView.getItem(position).value="false"
            page.listView.re(position)
        }
    }
}
