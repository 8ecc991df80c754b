/*
 * LitePal-persisted record with a name, size, sign, stop flag, update url and update time.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class AdSql:LitePalSupport() {
    var id:Long = 0
    var name:String = ""
    var size:Int = 0
    var sign:String = ""
    var stop:Boolean = false
    var upurl:String = ""
    var uptime:Long = 0
}
