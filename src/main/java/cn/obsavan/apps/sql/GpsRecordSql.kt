/*
 * LitePal-persisted record pairing a name and a domain with a can flag; the three-argument
 * constructor sets all three.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class GpsRecordSql():LitePalSupport() {
    var id:Long =0
    var name:String = ""
    var domain:String= ""
    var can:Boolean = false

    constructor(name:String,domain:String,can:Boolean):this(){
        this.name = name
        this.domain = domain
        this.can = can
    }
}
