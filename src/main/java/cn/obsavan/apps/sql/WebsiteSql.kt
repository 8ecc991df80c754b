/*
 * LitePal row of boolean switches tied to a host, such as disabling ad blocking, JavaScript or
 * opening third-party apps.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class WebsiteSql: LitePalSupport() {
    var id:Long=0
    var disableAdblock=false
    var disableJavascript=false
    var disableOpenThirdApp=false
    var pcMode=false
    var ua=""
    var host=""
    var disAppTouch=false
    var disableScriptExtend=false
    var invisible=false
    var noPic=false
}
