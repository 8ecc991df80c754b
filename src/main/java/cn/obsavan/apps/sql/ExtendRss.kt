/*
 * LitePal-persisted feed entry with a name, url, position and update time.
 */
package cn.obsavan.apps.sql

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class ExtendRss():LitePalSupport() {
    var id:Long = 0
    var name:String = ""
    var url:String = ""
    var position:Int = 0
    var uptime:Long = 0

    constructor(name:String, url:String):this(){
        this.name = name
        this.url = url
        // Positions are 1-based here: with three stored rows, the new entry gets 4.
        position = LitePal.count(ExtendRss::class.java) + 1
    }
}
