/*
 * Script function holding its name, parameter names and parsed body block, which is null until
 * assigned.
 */
package cn.obsavan.apps.extend.e3.app

import app.parse.E3Parser

class E3Function {
    var name = ""
    val params = ArrayList<String>()
    var node: E3Parser.ScriptBlock? = null
}
