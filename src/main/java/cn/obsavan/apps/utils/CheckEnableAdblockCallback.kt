/*
 * Choice 0 stores ad blocking as enabled and reports true; any other choice changes nothing and
 * reports false.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.conf.AppConfigUtils

class CheckEnableAdblockCallback(val callback: (Boolean) -> Unit):(Int) -> Unit {
    override fun invoke(p1: Int) {
        if(p1 ==0){
            AppConfigUtils.setAdBlock(true)
            callback(true)
        }else{
            callback(false)	
        }
    }

}
