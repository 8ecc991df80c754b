/*
 * LitePal-persisted record holding a time, a unid, a file type, bookmark and history ids, and or.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class DataFileSql:LitePalSupport() {
    var time:Long = 0
    var unid:String = ""
    var fileType:String = ""
    var bookmarkId:Long = 0
    var historyId:Long = 0
    var or:String = ""
}
