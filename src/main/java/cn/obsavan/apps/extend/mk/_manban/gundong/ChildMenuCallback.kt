/*
 * Dispatches a choice from a child row's popup menu. The 切换 entry opens a text prompt whose answer
 * renames the row, and the 删除 entry asks for confirmation before deleting it.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class ChildMenuCallback(private val ls:ArrayList<String>,
private val owner: QrGunDongMianBan,
private val view:View,
private val item:EdListItem,
private val position:Int):(Int) -> Unit {

    override fun invoke(it: Int) {
        // Entries are matched by label text, not by index, so ls must hold the same localized
        // strings.
        val name = ls[it]
        if(name==App.getStringRes(R.string.切换)) {
            owner.source.showText(owner.mChildView.listView.downX, view.getY(), "",
                ChildRenameCallback(item,owner,position)

            )
        }else if(name==App.getStringRes(R.string.删除)){
            DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认),ChildDeleteCallback(owner,position))
        }
    }
}
