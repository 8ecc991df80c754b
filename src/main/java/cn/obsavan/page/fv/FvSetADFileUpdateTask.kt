/*
 * Runs after FvSetADFile.saveFile to write the page's list to its file again, reimport that file
 * into the AdFile for page.ID and store the rule count in the AdSql row, holding adFile.lock for
 * each part.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.utils.FileUtils
import org.litepal.LitePal

class FvSetADFileUpdateTask(private val page : FvSetADFile) : () -> Unit{
    override fun invoke() {
        // With no AdFile for the id, such as -1 before any list is opened, nothing is written.
        val adFile = AdManager.findFile(page.ID) ?: return

        FileUtils.writeText(page.filePath, page.listStr)

        try{
            adFile.lock.lock()
            // sqlId 0 imports custom.txt from the adblock directory and updates no row.
            if (adFile.sqlId == 0) {
                adFile.importFile(AppData.adblockDir + "custom.txt")
            } else {
                val sql = LitePal.find(AdSql::class.java, adFile.sqlId.toLong())
                if (sql != null) {
                    // The row shows -1 during the import; if the import throws, it keeps -1.
                    sql.size = -1
                    sql.save()
                    adFile.importFile(AppData.adblockDir + sql.name)
                    sql.size = adFile.countRules()
                    sql.save()
                }
            }
        } finally{
            adFile.lock.unlock()
        }

        // This count is taken while the lock is held again.
        try{
            adFile.lock.lock()
            // Returning inside try still runs finally, so the lock is released.
            val sql = LitePal.find(AdSql::class.java, adFile.sqlId.toLong()) ?: return

            sql.size = adFile.countRules()
            sql.save()
        } finally{
            adFile.lock.unlock()
        }
    }
}
