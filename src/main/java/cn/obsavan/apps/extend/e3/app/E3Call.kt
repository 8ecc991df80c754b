/*
 * Describes one script call as a name plus positional arguments; the single-argument accessors
 * return the first argument only when exactly one was given, and null otherwise.
 */
package cn.obsavan.apps.extend.e3.app

import cn.obsavan.apps.extend.eon.eonobj.EONObj

class E3Call {
    var name = ""
    val args = ArrayList<Any>()

    constructor()

    constructor(name: String) {
        this.name = name
    }

    val singleArg: Any? @JvmName("singleArg") get() = getSingleArg()
    val eonObj: EONObj? @JvmName("eonObj") get() = getEonObj()

    fun getSingleArg(): Any? {
        return if (args.size == 1) args[0] else null
    }

    fun getEonObj(): EONObj? {
        return getSingleArg() as? EONObj
    }
}
