package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils

class CreateExtendCallback(private val item:GroupItem,private val extend:FvExtend): (String) -> Unit {

    override fun invoke(td0: String) {

        // Whitespace-only titles are refused, so substring(0,1) below always has a character to
        // take.
        if (td0.trim().isEmpty()) {
            DiaUtils.showMessage(App.getStringRes(R.string.标题不可为空))
        } else {
            val sql = KuoZhanSql()
            // Without a positive group id, groupId keeps its default.
            if (item.groupId>0) sql.groupId = item.groupId
            sql.name=td0
            // The timestamp keeps signs distinct when the same name is created twice.
            sql.sign = DimenUtils.getMD5(" q"+sql.name+System.currentTimeMillis())
            sql.img = "t:"+sql.name.substring(0,1)+ DimenUtils.randomColor()
            sql.azTime = System.currentTimeMillis()
            sql.save()
            extend.onOpenPageListener?.invoke()
            // save() assigns sql.id, so opening must come after it.
            extend.openUrl("qr:"+sql.id)
            extend.refresh()
        }
    }
}
