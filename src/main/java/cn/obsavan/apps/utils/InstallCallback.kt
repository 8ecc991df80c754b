package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R

class InstallCallback(val callback: ((Boolean) -> Unit)?):(KuoZhanSql) -> Unit {

    override fun invoke(p1: KuoZhanSql) {
        // Type 1 gets a confirm dialog handled by StateTips; other types only get a short
        // message.
        if(p1.type==1){
            DiaUtils.showTextDialog(null,
                App.getStringRes(R.string.安装成功打开提示), App.getStringRes(R.string.确定), App.getStringRes(R.string.取消),
                    StateTips(p1)
            )
        }else{
            App.echo("安装成功")
        }
        // When a callback is given, it always receives true.
        if(callback!=null) callback(true)
    }

}
