/*
 * Handles the title typed into the create-extension dialog. A blank title only shows an error;
 * otherwise a new record is filled in and saved, then opened as a page and the list is refreshed.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils

class CreateExtendCallback(private val group: GroupItem?, private val extend: FvExtend): (String) -> Unit {
    constructor(extend: FvExtend) : this(null, extend)

    override fun invoke(td0: String) {
        if(td0.trim().isEmpty()) {
            DiaUtils.showText(App.getStringRes(R.string.标题不可为空))
        } else {
            val item = KuoZhanSql()
            // Only a positive group id is copied, so a null or zero group leaves the record's
            // default.
            if (group != null && group.groupId > 0) item.groupId = group.groupId
            item.name = td0
            item.sign = DimenUtils.getMD5("${" q"}${item.name}${System.currentTimeMillis()}")
            // The blank check above guarantees at least one character, so taking the first cannot
            // go out of range.
            item.img = "t:${item.name.substring(0,1)}${DimenUtils.randomColor()}"
            item.azTime = System.currentTimeMillis()
            item.save()
            extend.onOpenPageListener?.invoke()
            extend.openUrl("qr:${item.id}")
            extend.refreshAll()
        }
    }
}
