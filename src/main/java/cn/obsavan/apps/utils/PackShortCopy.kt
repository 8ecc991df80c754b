/*
 * A dialog handler: index 0 copies the stored string with DimenUtils.copyText and shows a copied
 * message, and any other index does nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils

class PackShortCopy(private val enstr: String) : (Int) -> Unit{
    override fun invoke(which: Int) {
        if(which==0){
            DimenUtils.copyText(App.getContext(), enstr)
            App.echo(App.getStringRes(R.string.已复制文本))
        }
    }
}
