/*
 * Opens the cache-clearing dialog. It inflates R.layout.fv_shezhi_delcache with no parent, then
 * hands that view and a CacheClearDialogInit to DiaUtils.showView, and that initializer wires the
 * dialog's buttons.
 */
package cn.obsavan.page.fv

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

class CacheClearAction(
    val page: FvSetUI
): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val contentView = View.inflate(it, R.layout.fv_shezhi_delcache,null)
        DiaUtils.showView(contentView,
            CacheClearDialogInit(
                contentView,
                page
            )
        )
    }

}
