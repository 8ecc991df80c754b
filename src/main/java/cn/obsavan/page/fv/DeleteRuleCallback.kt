/*
 * Runs after the user answers the delete confirmation for a rule row. Only answer 0 deletes: it
 * removes the rule's folder and file from disk, its database row and its loaded copy in AdManager,
 * then drops the row from the list.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.utils.FileUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import org.litepal.LitePal
import java.io.File
import kotlin.concurrent.withLock

class DeleteRuleCallback(val item: EdListItem, val page: AdFilterPage, val position: Int): (Int) -> Unit {
    override fun invoke(p1: Int) {
        if(p1==0){
            // The row's sign holds the database id, so it must be numeric or toInt throws.
            val id=item.sign.toInt()
            val sql=LitePal.find(AdSql::class.java,id.toLong())
            if(sql!=null){
                com.blankj.utilcode.util.FileUtils.delete(File(AppData.adblockDir+sql.sign+"/"))
                com.blankj.utilcode.util.FileUtils.delete(File(AppData.adblockDir+sql.name))
                sql.delete()
                // The loaded file list is only changed under AdManager's write lock; breaking
                // right after removeAt stops the loop before the shrunk list shifts its indexes.
                AdManager.writeLock.withLock {
                    for (it in 0 until AdManager.files.size){
                        if(AdManager.files[it].sqlId==id){
                            AdManager.files.removeAt(it)
                            break
                        }
                    }
                }
            }
            // The row is removed even when no database row was found.
            page.listView.removeItem(position)
        }
    }
}
