/*
 * Serializable description of one web script, holding its match, require, connect and other lists,
 * a file path, and a sign derived from ID.
 */
package cn.obsavan.page.web.script

import cn.obsavan.utils.DimenUtils
import java.io.Serializable

class WebScriptItem : Serializable {

    var ID:Long = 0
        set(value) {
            field = value
            // Sign is "A" followed by DimenUtils.getMD5 of "l" plus the ID, e.g. ID 7 hashes "l7".
            sign = "A${DimenUtils.getMD5("l${value}")}"
        }

    // 签名
    var sign:String = ""

    // 注入模式
    var runat:String = ""
    // 匹配列表
    var match:MutableList<String> = mutableListOf()

    var require:MutableList<String> = mutableListOf()

    var filePath:String = ""

    var yyApis:MutableList<String> = mutableListOf()


    var resource:MutableMap<String,String> = hashMapOf()


    // 网络访问
    var connect:MutableList<String> = mutableListOf()

    var antifeature:MutableList<String> = mutableListOf()

}
