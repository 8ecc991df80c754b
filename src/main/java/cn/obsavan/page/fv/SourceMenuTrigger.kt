/*
 * Only menu choice 0 opens the local-or-network choice at the touch point; the options' order
 * matches SourceChoiceCallback's indexes 0 and 1.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

class SourceMenuTrigger(val x: Float, val y: Float, val page: AdFilterPage): (Int) -> Unit {
    override fun invoke(p0: Int) {
        if(p0==0){
            DiaUtils.showRadioStrings(x,y,
                SourceChoiceCallback(x,y,page),
                App.getStringRes(R.string.本地文件),
                App.getStringRes(R.string.网络文件)
            )
        }
    }

}
