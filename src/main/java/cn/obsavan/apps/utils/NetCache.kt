/*
 * Keeps cached strings as .tmp files under AppData.cacheDir plus the sort name, each paired with a
 * LitePal CacheSql row, matched by sign and sort, that records write time and lifetime. putWithTtl
 * writes the file first and saves the row only if that succeeds. get checks the row for expiry
 * before it reads the file, so a file without a row is treated as a miss.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.CacheSql
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.litepal.LitePal

class NetCache(val sort:String) {
    /**
     * The sort name is both a subdirectory and a query filter, so the same key under different
     * sorts maps to separate entries.
     */
    val dir: String = cn.obsavan.apps.data.AppData.cacheDir + sort + "/"

    init {
        val file=File(dir)
        if(!file.exists()){
            file.mkdirs()
        }else{
            file.isDirectory
        }
    }

    // 读取缓存内容，已过期则删除记录并返回 null
    fun get(key: String):String? {
        val hashName = DimenUtils.getMD5(key)
        val sql= LitePal.where("sign=? and sort=?", hashName, sort).findFirst(CacheSql::class.java)
        if(sql==null) return null
        // time is in milliseconds and stime in seconds: a row saved at time 1,000,000 with stime
        // 60 expires after 1,060,000 ms and is deleted on that read, while stime -1 never expires.
        if(sql.stime!=-1&&sql.time+sql.stime*1000L<System.currentTimeMillis()){
            sql.delete()
            return null
        }

        val file = File(dir, "$hashName.tmp")
        // A failed existence check counts as missing and returns null.
        val exists = try { file.exists() } catch (e: Exception) { false }
        if (exists) {
            try {
                FileInputStream(file).use { fis ->
                    val data = ByteArray(fis.available())
                    fis.read(data)
                    return String(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 写入缓存内容（支持超时时间设置）
     * @param key 缓存键
     * @param stime 缓存有效期（秒），-1 表示永久有效
     * @param content 要缓存的内容（null视为空字符串）
     * @return 是否成功创建/更新缓存文件
     */
    fun putWithTtl(key:String?, stime:Int,content:String?):Boolean{
        var result = false
        try {
            // A null or empty key writes nothing and returns false.
            if (StringUtils.isEmpty(key) ) return false
            val sign=DimenUtils.getMD5(key)
            val src=File(dir + sign + ".tmp")
            val realData = content ?: ""
            val fcount = try {
                val parent = File(src.parent)
                if (!parent.exists()) {
                    parent.mkdirs()
                } else {
                    parent.isDirectory
                }
                if (src.exists() || src.createNewFile()) {
                    val stream = FileOutputStream(src)
                    stream.write(realData.toByteArray())
                    stream.flush()
                    stream.close()
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (fcount) {
                // An existing row for this sign and sort is updated rather than duplicated, and
                // its time is reset on every write, which restarts the lifetime.
                val cacheSql = LitePal.where("sign=? and sort=?", sign, sort).findFirst(CacheSql::class.java)?: CacheSql()
                cacheSql.sign=sign
                cacheSql.sort=sort
                cacheSql.time=System.currentTimeMillis()
                cacheSql.stime=stime
                cacheSql.save()
            }
            result = fcount
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 写入永久有效的缓存内容
     * @param key 缓存键
     * @param content 要缓存的内容（null视为空字符串）
     * @return 是否成功创建/更新缓存文件
     */
    fun put(key:String?, content:String?):Boolean{
        return putWithTtl(key,-1,content)
    }
}
