/*
 * Re-imports an extension that already exists as a folder once the install dialog approves. The
 * supplied EON object is written as main.eon into a new temp folder. Every file under dir's mou
 * folder is parsed as a QmouItem and saved there. The folder is then imported for ql and callback
 * receives ql.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.qm2.QmouItem
import cn.obsavan.apps.sql.KuoZhanSql

import cn.obsavan.utils.DimenUtils

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils

import java.io.File

internal class InstallM2QmDirCallback(
  private val eon: EONObj,
  private val dir: String,
  private val ql: KuoZhanSql,
  private val callback: (KuoZhanSql) -> Unit
) : (KuoZhanSql?, Boolean) -> Unit {
  override fun invoke(sql: KuoZhanSql?, z: Boolean) {
    if (sql != null) {
      val tmpDir =
        DimenUtils.formatPath(AppData.tmpDir + System.nanoTime() + DimenUtils.randomColor()) + '/'
      val file = File(tmpDir)
      if (!file.exists()) {
        file.mkdirs()
      } else if (file.isDirectory) { }
      val mainFile = "${tmpDir}main.eon"
      FileIOUtils.writeFileFromString(mainFile, eon.toString())
      // dir must end with a separator, otherwise this resolves to a sibling path rather than its
      // mou child.
      val file1 = File("${dir}mou")
      val files = file1.listFiles()
      // listFiles returns null when the folder is missing, and the import then proceeds with
      // main.eon alone.
      if (files != null) {
        files.forEach {
          try {
            val f = FileIOUtils.readFile2String(it)
            val item = GsonUtils.getGson().fromJson(f, QmouItem::class.java)
            ItemViewUtils.saveItemView(tmpDir, item)
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      }
      ExtendUtils.importExtensionFiles(ql, tmpDir, z, false)
      callback.invoke(ql)
    }
  }
}
