/*
 * Called with a record and a flag (the flag is unused), it saves the record, then rebuilds that
 * record's extension folder. Every entry except a subfolder named data is deleted, the EON object
 * is written there as main.eon, and the callback gets the saved record. A null record does
 * nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.sql.KuoZhanSql
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

class InstallSearchEngineSave(private val eon: EONObj, private val callback: (KuoZhanSql) -> Unit) : (KuoZhanSql?, Boolean) -> Unit{
   override fun invoke(sql: KuoZhanSql?, flag: Boolean) {

        if (sql != null) {
            sql.save()

            // An id still 0 after save means no row id was assigned, so the install stops before
            // any folder is touched.
            if(sql.id==0L){
                throw Exception("保存数据库时失效")
            }

            val path = AppData.getExtensionDir(sql.id)

            if(sql.id != 0L){
                val dir = java.io.File(path)

                // clear the old extension files but keep its data folder
                if(dir.exists()&&dir.isDirectory){
                    val files = dir.listFiles()
                    for (file in files) {
                        // Only a directory named exactly data is kept; a plain file named data is
                        // deleted like the rest.
                        if(file.isDirectory && file.name=="data"){
                            continue
                        }else{
                            FileUtils.delete(file)
                        }
                    }
                }
            }

            FileIOUtils.writeFileFromString(path + "main.eon",eon.toString())

            callback(sql)
        }
    }
}
