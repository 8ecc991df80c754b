/*
 * With tips on, it closes the loading dialog and shows a success message; with tips off, it does
 * nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.jusou.R
import app.tasks.HostContext

class InstallWebScriptAppDone(private val tips: Boolean) : (HostContext) -> Unit{
    override fun invoke(ctx: HostContext) {
        if(tips){
            PageMg.closeLoadingDialog()
            App.echo(App.getStringRes(R.string.安装成功))
        }
    }
}
