/*
 * A loaded resource's URL, file type and matched ad rule; toString serializes it as JSON.
 */
package cn.wellalix.page.web.c

import cn.obsavan.apps.luyou.ad.AdReg
import com.blankj.utilcode.util.GsonUtils

class WebResItem{

    var url :String = ""
    /**
     * 文件类型
     */
    var fileType:String = ""
    /**
     * 匹配的广告规则
     */
    var adReg : AdReg? = null

    override fun toString(): String {
        return GsonUtils.toJson(this)
    }
}
