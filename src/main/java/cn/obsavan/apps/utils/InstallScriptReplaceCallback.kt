/*
 * Finishes a duplicate script install after the dialog choice.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.WebScriptSql

import com.blankj.utilcode.util.FileIOUtils

/**
 * 安装脚本：替换安装回调
 */
internal class InstallScriptReplaceCallback(
  private val ql: WebScriptSql,
  private val old: WebScriptSql,
  private val code: String,
  private val installCallback: ((Boolean) -> Unit)?
) : (Int) -> Unit {
  override fun invoke(i: Int) {
    // A value of 0 adopts the old record's id so save() overwrites that row. Any other value keeps
    // ql separate from it.
    if (i == 0) {
      ql.id = old.id
      ql.assignBaseObjId(old.id.toInt())
    }
    // As in the fresh install path, a failed write skips the save, the refresh and the callback.
    if (FileIOUtils.writeFileFromString(ql.filePath, code)) {
      ql.save()
      PluginUtils.refreshWebScript(ql.id)
      installCallback?.invoke(true)
    }
  }
}
