/*
 * Serializable holder for a network result: a numeric state, a message, a code and header lines.
 */
package cn.obsavan.apps.luyou.net

import java.io.Serializable

class NetCallbackItem: Serializable {
    var state:Int = 0
    var msg:String = ""
    var code:String = ""
    var headers:ArrayList<String> = arrayListOf<String>()
}
