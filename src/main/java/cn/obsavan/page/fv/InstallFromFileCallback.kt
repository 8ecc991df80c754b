/*
 * Installs an extension from the picked path with a file prefix added. Any exception from the
 * install call is printed and shown in a failure dialog with its text.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R

class InstallFromFileCallback(private val extend: FvExtend): (String) -> Unit {
    override fun invoke(it: String) {
        try {
            ExtendUtils.install("file:$it", InstallLocalDoneCallback(extend))
        }catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showText("${App.getStringRes(R.string.安装失败)}\n\n${e.toString()}")
        }

    }

}
