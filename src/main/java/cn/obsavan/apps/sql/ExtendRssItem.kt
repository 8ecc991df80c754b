/*
 * LitePal table row: each field defaults to zero or empty and maps to a column.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class ExtendRssItem: LitePalSupport() {
    var cid=0L
    var id = 0L
    var uptime = 0L
    var version = 0
    var sign=""
    var name=""
    var icon=""
    var info=""
    var type=""
    var url = ""
}
