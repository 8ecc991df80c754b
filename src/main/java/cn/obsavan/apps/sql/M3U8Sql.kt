/*
 * LitePal row describing an M3U8 download: source, request headers, progress, state and output
 * file.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class M3U8Sql: LitePalSupport() {
    var id=0
    var url=""
    var headers=""
    var totalSize=0
    var curPos=0
    var state=0
    var tmpPath=""
    var taskId=0L
    var fileDir=""
    var fileName=""
    var str=""
}
