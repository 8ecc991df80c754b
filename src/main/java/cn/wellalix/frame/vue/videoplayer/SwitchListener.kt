/*
 * Routes list item clicks to a page handler chosen by the integer given at construction, casting
 * the stored target to that page's type. Case 6 handles history entries inline with a database
 * lookup.
 */
package cn.wellalix.frame.vue.videoplayer

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.mk._liu_lan_kuang.QrLiuLanKuang
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvHistory
import cn.obsavan.page.fv.WebScriptPage
import org.litepal.LitePal
import adapter.ListAdapter

/**
 * Shared listener that forwards each callback to the handler selected by [caseId].
 */
class SwitchListener(
  val target: Any,
  val caseId: Int
) :
  adapter.ListAdapter.OnItemClickListener {
  override fun onItemClick(adapter: ListAdapter?, view: View, position: Int) {
    // Values other than 1, 2, 6 and 7 ignore the click, and a target of the wrong type for its
    // case throws ClassCastException.
    when (caseId){
      1 -> QrLiuLanKuang.onAttrItemClick(target as QrLiuLanKuang, adapter!!, view, position)
      2 -> QrGunDongMianBan.showItemMenu(target as QrGunDongMianBan, adapter!!, view, position)
      6 -> {
        val fv = target as FvHistory
        val item: ListItem? = fv.getItem(position)
        if (item != null) {
          // The list item's id is used as the primary key of the history row in the LitePal
          // database.
          val sql: HistorySql? = LitePal.find(HistorySql::class.java, item.id.toLong())
          if (sql == null) {
            App.echo(App.getStringRes(R.string.空数据))
          } else if (sql.type == 2) {
            Mg.openUrl(sql.url, "", false, false)
          }
          // Runs whether or not the row was found or opened.
          fv.onOpenPageListener?.invoke()
        }
      }
      7 -> WebScriptPage.onItemClick(target as WebScriptPage, adapter, view, position)
    }
  }
}
