/*
 * Serializable string pair a and v; null constructor arguments become empty strings.
 */
package cn.obsavan.apps.item

import java.io.Serializable

class OItem :Serializable {
    var a = ""
    var v = ""
    constructor()
    constructor(a: String?, v: String?) {
        this.a = a ?: ""
        this.v = v ?: ""
    }

}
