/*
 * LitePal-persisted home item. Both secondary constructors and add() set position to the current
 * HomeItemSql row count, which is the next 0-based slot, for example 4 when four rows exist. The
 * primary constructor leaves position at 0.
 */
package cn.obsavan.apps.sql

import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class HomeItemSql():LitePalSupport() {
    var id:Long = 0
    var type:Int=0
    var name:String=""
    var url:String=""
    var img:String=""
    var value:String=""

    var position:Int =0
    constructor(name:String):this(){
        position = LitePal.count(HomeItemSql::class.java)
        this.name = name
    }

    constructor(name:String,url:String,img:String):this(){
        position = LitePal.count(HomeItemSql::class.java)
        this.name = name
        this.url = url
        this.img = img
        if(img.isEmpty()){
            // With no image, img becomes "t:" plus the first character of name, or "qm" if leftOf
            // returns null, followed by a random color.
            this.img = "t:"+(StringUtils.leftOf(name,1) ?: "qm")+DimenUtils.randomColor()
        }
    }
    fun add():HomeItemSql{
        position = LitePal.count(HomeItemSql::class.java)
        return this
    }

}
