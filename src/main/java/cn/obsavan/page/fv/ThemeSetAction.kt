/*
 * Builds the theme choices and shows them. A fixed R.string.单栏 entry with id -1 is followed by
 * each KuoZhanSql row where type=2. The entry whose id equals the current theme is marked, and
 * ThemeSelected applies the pick. x and y are passed straight to Widget.showSelList.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import org.litepal.LitePal
import java.util.ArrayList

class ThemeSetAction(val x: Float,val y: Float,
                     val page: FvSetUI
): (AppCompatActivity) -> Unit {
    override fun invoke(c: AppCompatActivity) {
        val lsTh = ArrayList<ListItem>()
        lsTh.add(ListItem(-1, App.getStringRes(R.string.单栏)))
        LitePal.where("type=2").find(KuoZhanSql::class.java).forEach {
            lsTh.add(ListItem().apply {
                id = it.id.toInt()
                name = it.name
            })
        }


        // Only the first match is marked. If the stored theme matches no id, no entry is marked.
        val tid = AppConfigUtils.theme
        for (i in lsTh) {
            if(i.id==tid){
                i.isSelected=true
                break
            }
        }

        Widget.showSelList(x,y,0,0,lsTh,App.getStringRes(R.string.切换主题),
            ThemeSelected(lsTh, page)
        )
    }
}
