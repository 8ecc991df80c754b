/*
 * Builds the rows of the ad-filter list: a first row for the custom marking rules (id 0) and one
 * row per stored AdSql rule. The rows are prepared off the UI thread and handed to the list in one
 * UI-thread step.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.jusou.R
import org.litepal.LitePal

class InitRulesTask(val page:AdFilterPage): () -> Unit {
    override fun invoke() {
        val p0=App.getStringRes(R.string.自定义标记规则)
        var file= AdManager.findFile(0)
        var size=0
        // A positive count shows the number of rules, -2 shows the load-failure text, and 0 or any
        // other negative value shows the empty text.
        val p1=if(file!=null){
            size=file.countRules()
            if(size>0)
                App.getStringRes(R.string.已标记规则)+" "+size
            else if(size==-2)
                App.getStringRes(R.string.加载失败)
            else
                App.getStringRes(R.string.无记录)

        }else{
            size=0
            App.getStringRes(R.string.无记录)
        }
        val isEn=AppConfigUtils.enuserad

        // Rows are built here and put in the list on the main thread, which binds it.
        val rows = mutableListOf(
            page.createItem(0,p0,p1,isEn)
        )
        for (it in LitePal.findAll(AdSql::class.java)) {
            var n1=it.name
            var n2=App.getStringRes(R.string.上次更新)+"："
            // Seconds since the last update, shown as whole minutes, hours, days, 30-day months or
            // 360-day years; for example 7200 seconds gives 7200 / 3600 = 2 with the hours suffix,
            // and a negative value from a clock set back falls to the same text as under a minute.
            val ti=System.currentTimeMillis()/1000-(it.uptime/1000)
            val since= (if (ti < 60 && ti >= 0) {
                "刚刚"
            } else if (ti >= 60 && ti < 3600) {
                (ti / 60).toString() + "分钟前"
            } else if (ti >= 3600 && ti < 3600 * 24) {
                (ti / 3600).toString() + "小时前"
            } else if (ti >= 3600 * 24 && ti < 3600 * 24 * 30) {
                (ti / 3600 / 24).toString() + "天前"
            } else if (ti >= 3600 * 24 * 30 && ti < 3600 * 24 * 30 * 12) {
                (ti / 3600 / 24 / 30).toString() + "个月前"
            } else if (ti >= 3600 * 24 * 30 * 12) {
                (ti / 3600 / 24 / 30 / 12).toString() + "年前"
            } else {
                "刚刚"
            })
            n2+=since
            // Size -1 (install running) and -2 (failed) replace the whole second line; otherwise
            // the name gets a count taken from the loaded file, or the stored size if that file is
            // not loaded.
            if(it.size==-1){
                n2= App.getStringRes(R.string.更新中2)
            }else if(it.size==-2){
                n2= App.getStringRes(R.string.加载失败)
            }else{
                n1= "$n1 ("+(AdManager.findFile(it.id.toInt())?.countRules()?:it.size)+")"
            }
            // A row is shown as enabled when its rule is not stopped.
            val item=page.createItem(it.id,n1,n2,!it.stop)
            rows.add(item)

        }
        // A later load replaces the rule rows of an earlier one instead of adding to them.
        App.runOnUi {
            // The first three rows are kept, since this task never adds them; only rows from index
            // 3 on are cleared.
            while (page.listView.getCount() > 3) page.listView.removeItem(3)
            rows.forEach { page.listView.addItem(it) }
        }
    }
}
