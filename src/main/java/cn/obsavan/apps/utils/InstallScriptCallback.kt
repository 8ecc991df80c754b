/*
 * Installs a user script given its code and record. A script that matches an installed one by name
 * and author is only offered for replacement, and only when tips is set. A new script is written
 * to its filePath, saved, refreshed through PluginUtils and reported as true.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql

import com.blankj.utilcode.util.FileIOUtils

import org.litepal.LitePal

internal class InstallScriptCallback(
  private val tips : Boolean,
  private val installCallback: ((Boolean) -> Unit)?
) : (String, WebScriptSql) -> Unit {
  /**
   * @param code 脚本内容
   * @param ql 新脚本sql
   */
  override fun invoke(code: String, ql: WebScriptSql) {
    // The default name is applied before the lookup, so unnamed scripts are matched against each
    // other.
    if(ql.name.isEmpty())
      ql.name = "未命名"
    // 查询旧脚本
    val old = LitePal.where("name=? and author=?", ql.name, ql.author)
      .findFirst(WebScriptSql::class.java)

    if (old != null) {
      // With tips off, a duplicate is dropped silently and installCallback is never called.
      if(tips) {
        val msg =
          "已经安装相同脚本，其中新版本号=${ql.version})，本地已安装的版本号=${old.version}，是否替换安装？"
        DiaUtils.showTextDialog(
          null, msg, "替换安装", "无视重复",
          InstallScriptReplaceCallback(ql, old, code, installCallback)
        )
      }
    } else {
      // If the file write fails, nothing is saved and no result is reported.
      if (FileIOUtils.writeFileFromString(ql.filePath, code)) {
        ql.save()
        PluginUtils.refreshWebScript(ql.id)
        installCallback?.invoke(true)
      }
    }
  }
}
