package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/** One visited page of the history. */
class HistorySql : LitePalSupport() {
    var id: Long = 0
    var type: Int = 0
    var name: String = ""
    var url: String = ""
    var img: String = ""
    var time: Long = 0
}
