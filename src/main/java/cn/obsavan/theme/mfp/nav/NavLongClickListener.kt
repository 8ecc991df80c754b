/*
 * Long press on the nav label opens configs.f0, returning false before set has supplied configs.
 */
package cn.obsavan.theme.mfp.nav

import android.view.View
import cn.obsavan.apps.utils.FunUtils

class NavLongClickListener(private val navView: MfpNavView) : View.OnLongClickListener{
    override fun onLongClick(v: View): Boolean {
        val configs = navView.nConfigs ?: return false
        FunUtils.open(configs.f0)
        return true
    }
}
