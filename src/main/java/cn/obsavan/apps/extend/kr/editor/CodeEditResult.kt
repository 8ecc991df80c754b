/*
 * Mutable pair of an integer kind and a text, empty and 0 by default.
 */
package cn.obsavan.apps.extend.kr.editor

class CodeEditResult {
    var text = ""
    var kind = 0

    constructor()
    constructor(kind: Int, text: String) {
        this.kind = kind
        this.text = text
    }
}
