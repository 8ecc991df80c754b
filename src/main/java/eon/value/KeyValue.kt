/*
 * Mutable pair of a string key and a value of any type.
 */
package eon.value

class KeyValue {
    var key = ""
    var value: Any? = null

    constructor(key: String, zhi: Any) {
        this.key = key
        this.value = zhi
    }

    constructor() {}
}
