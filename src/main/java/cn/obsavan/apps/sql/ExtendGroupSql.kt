/*
 * LitePal-persisted group record with an id, a name and a position.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class ExtendGroupSql:LitePalSupport() {
    var id:Long = 0
    var position:Int = 0
    var name:String = ""
}
