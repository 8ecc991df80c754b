/*
 * Inflates fv_shezhi_delcache with no parent and passes it to DiaUtils.showView with a
 * CacheClearDialogSetup bound to the same view, so the setup reads the dialog's own checkboxes and
 * buttons.
 */
package cn.obsavan.page.fv

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

class ShowCacheClearCallback(private val setupPage: SetupPage): (AppCompatActivity) -> Unit {

    override fun invoke(p1: AppCompatActivity) {
        val inflate =
            View.inflate(p1, R.layout.fv_shezhi_delcache, null)
        DiaUtils.showView(inflate, CacheClearDialogSetup(inflate, setupPage))
    }
}
