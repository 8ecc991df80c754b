/*
 * After an extension package is unpacked into tmpDir, imports its files for a non-null record and
 * passes the record on. The finally block deletes tmpDir every time, including when the import
 * throws.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.utils.FileUtils

class InstallFileCallback(val tmpDir:String,val callback: (KuoZhanSql) -> Unit):(KuoZhanSql?,Boolean) -> Unit  {
    override fun invoke(p1: KuoZhanSql?,p3: Boolean) {
        try {
            if (p1!=null){
                ExtendUtils.importExtensionFiles(p1,tmpDir,p3,false)
                callback(p1)
            }
        }catch (e:Exception){
            throw e
        }finally {
            com.blankj.utilcode.util.FileUtils.delete(tmpDir)
        }
    }

}
