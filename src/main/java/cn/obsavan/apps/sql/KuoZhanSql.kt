package cn.obsavan.apps.sql

import cn.obsavan.utils.DimenUtils
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class KuoZhanSql(): LitePalSupport() {
    var id:Long=0
    var type:Int=0
        set(value) {
            field=value
            // a new type-5 entry is placed after the existing ones
            if(position==0&&value==5){
                // Counts only saved type-5 rows, so with 3 stored this entry gets position 3; runs
                // only while position is still 0.
                position = LitePal.where("type=5").count(KuoZhanSql::class.java)
            }
        }
    var position=0
    var groupId=0L
    var version=0
    var sign=""
    var name=""
    var msg=""
    var img=""
    var author=""
    var enable=true
    var syTime=0L
    var hasSearch=false
    var azTime=0L

    var upUrl=""

    constructor(name: String):this(){
        this.name=name
    }

    fun createColorIcon(){
        img=DimenUtils.randomColor()
        // Empty names get a space instead of their first letter, e.g. "Notes"
        // gives "N" before the color.
        img = if(name.length>0) name.substring(0,1)+img else " "+img
        img="t:"+img
    }
}
