/*
 * Holds a web script together with an integer state and a runat string.
 */
package cn.wellalix.page.web.c

import cn.obsavan.page.web.script.WebScriptItem

class WebScriptPutState{
    var script: WebScriptItem? = null
    var state : Int = 0
    var runat : String = ""
}
