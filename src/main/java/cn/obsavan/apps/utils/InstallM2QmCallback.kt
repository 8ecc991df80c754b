/*
 * Turns a QItem into an extension folder and imports it once the install dialog approves. The
 * callback does nothing when the dialog reports null. Otherwise it creates a fresh temp folder and
 * writes main.eon built from the item. Each entry of mous is saved beneath that folder. It then
 * fills ql, imports the folder through ExtendUtils and passes ql on. The record passed in only
 * signals approval, and all fields are written to the constructor's ql.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.qm2.QItem
import cn.obsavan.apps.sql.KuoZhanSql

import cn.obsavan.utils.DimenUtils

import com.blankj.utilcode.util.FileIOUtils

import java.io.File

internal class InstallM2QmCallback(
  private val item: QItem,
  private val ql: KuoZhanSql,
  private val callback: (KuoZhanSql) -> Unit
) : (KuoZhanSql?, Boolean) -> Unit {
  override fun invoke(sql: KuoZhanSql?, z: Boolean) {
    if (sql != null) {
      val ee = ExtendUtils
      val sql1 = ql
      // The millisecond stamp gives each run its own folder. The trailing slash lets paths such as
      // ${dir}main.eon land inside it.
      val dir = DimenUtils.formatPath(AppData.tmpDir + "qm" + System.currentTimeMillis() + '/') + '/'
      val file = File(dir)

      if (!file.exists()) {
        file.mkdirs()
      } else if (file.isDirectory) { }
      val mainEon = EONObj()
      mainEon.put("类型", "轻站")
      mainEon.put("名称", item.name)

      var icon: String? = null
      // With a name but no icon, a text icon is made from the first letter, so "Abc" gives "t:A"
      // followed by a random colour. Without a name, item.icon is used as is.
      if (item.name.length > 0) {
        icon = item.icon
        if (icon == null || icon.isEmpty()) {
          icon = "t:" + item.name.substring(0, 1) + DimenUtils.randomColor()
        }
      } else {
        icon = item.icon
      }
      mainEon.put("图标", icon)
      mainEon.put("简介", item.info)
      mainEon.put("版本", item.version)
      mainEon.put("标识", item.sign)
      val mainPage = EONObj()
      // Page entries are only written when set, so inq "home" gives "view/home.mk".
      if (item.inq.isNotEmpty()) {
        mainPage.put("主页", "view/${item.inq}.mk")
      }
      if (item.ine.isNotEmpty()) {
        mainPage.put("搜索页", "view/${item.ine}.mk")
      }
      mainPage.put("地址补全", item.baseUrl)
      mainEon.put("轻站", mainPage)

      FileIOUtils.writeFileFromString("${dir}main.eon", mainEon.toString())

      val file2 = File("${dir}view/")
      if (!file2.exists()) {
        file2.mkdirs()
      } else if (file2.isDirectory) { }

      item.mous.forEach {
        ItemViewUtils.saveItemView(dir, it)
      }

      sql1.sign = item.sign
      sql1.name = item.name
      sql1.version = item.version
      // img mirrors the icon stored in main.eon, falling back to an empty string when it is null.
      sql1.img = mainEon.getStr("图标")?:""
      sql1.type = 1
      // z is the checkbox state passed on by InstallCheckButtons.
      ee.importExtensionFiles(sql1, dir, z, false)
      callback(sql1)
    }
  }
}
