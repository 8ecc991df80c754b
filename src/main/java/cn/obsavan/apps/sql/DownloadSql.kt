/*
 * LitePal-persisted state of one download: the url, headers, target name and folder, and the mime
 * type. It also keeps the m3u8 flag and task id, the state, and the total and downloaded byte
 * counts.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class DownloadSql:LitePalSupport() {
    var id:Long = 0

    var isM3u8 = false
    var downloadId:Long = 0 //下载的ID
    var downloadUrl:String = ""  //下载的链接
    var name:String = ""  //命名的文件名称
    var dir:String = ""  //保存目录
    var mimetype:String = ""

    var headers:String = ""
    var m3u8Id:Int = 0  //TS任务ID
    var state:Int = 0
    var total:Long = 0
    //总文件大小
    var cur:Long = 0   //已下载文件大小
}
