/*
 * LitePal-persisted bookmark record.
 */
package cn.obsavan.apps.sql

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class Bookmark:LitePalSupport() {
    var id:Long = 0
    var type:Int =0
    var name:String = ""
    var url:String = ""
    var img:String = ""
    var catalog:Int = 0
        set(value) {
            field = value
            // Setting catalog on a row still at position 0 gives it the current Bookmark row
            // count, for example 5 when five rows exist.
            if(position == 0) {
                this.position = LitePal.count(Bookmark::class.java)
            }
        }
    var value:String = ""
    var position:Int = 0
    var time:Long = 0
}
