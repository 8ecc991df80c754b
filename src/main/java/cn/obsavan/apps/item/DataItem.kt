/*
 * Serializable record of name, sign and value strings, all empty by default.
 */
package cn.obsavan.apps.item

import java.io.Serializable

class DataItem : Serializable {
    var name: String = ""
    var sign: String = ""
    var value: String = ""
}
