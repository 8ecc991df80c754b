/*
 * LitePal row holding a named value with a sort position.
 */
package cn.obsavan.apps.sql

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class UaSql(): LitePalSupport() {
    var id:Long=0
    var name=""
    var value=""
    var position=0
    constructor(name:String,value:String):this(){
        this.name=name
        this.value=value
        // Takes the current row count, so a new row sorts after all existing ones.
        position=LitePal.count(UaSql::class.java)
    }
}
