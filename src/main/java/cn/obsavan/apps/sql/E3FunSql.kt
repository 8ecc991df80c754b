/*
 * Open LitePal-persisted record with an id, name, type, cid, pars, rt and info.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

open class E3FunSql():LitePalSupport() {
    /**
     * Here type defaults to 0, whereas the no-argument constructor leaves it at 1.
     */
    constructor(cid:Long,name:String,type:Int=0):this(){
        this.cid = cid
        this.name = name
        this.type = type
    }
    var id:Long = 0
    var name:String = ""
    var type:Int =1
    var cid:Long=0
    var pars:String = ""
    var rt:String = ""
    var info:String = ""
}
