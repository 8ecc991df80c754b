/*
 * When tips is true, closes the loading dialog opened while enabling ad blocking and shows a
 * success message; otherwise does nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.jusou.R
import app.tasks.HostContext
class AdblockPluginInstalledCallback(val tips:Boolean):(HostContext) -> Unit {
    override fun invoke(p1: HostContext) {
        if(tips){
            PageMg.closeLoadingDialog()
            App.echo(App.getStringRes(R.string.安装成功))
        }
    }

}
