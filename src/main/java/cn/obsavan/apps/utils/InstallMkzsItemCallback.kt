/*
 * Counts finished installs of one batch through a shared IntRef. When the count reaches the number
 * of files, the temp folder is deleted and true is reported.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.utils.FileUtils

import java.io.File

import kotlin.jvm.internal.Ref

internal class InstallMkzsItemCallback(
  private val completeSize: Ref.IntRef,
  private val filels: List<File>,
  private val tmpDir: String,
  private val callback: (Boolean) -> Unit
) : (KuoZhanSql) -> Unit {
  override fun invoke(sql: KuoZhanSql) {
    // With three files, only the third call triggers the cleanup.
    completeSize.element++
    if(completeSize.element == filels.size) {
      Thread.sleep(100)
      // The fully qualified name picks the library class over the imported
      // cn.obsavan.utils.FileUtils.
      com.blankj.utilcode.util.FileUtils.delete(tmpDir)
      callback(true)
    }
  }
}
