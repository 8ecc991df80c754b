/*
 * Mutable error record whose timestamp is its construction time in milliseconds; no constructor
 * sets detail, so it stays empty until assigned.
 */
package cn.obsavan.apps.extend.e3.app

class ExceptionLog {
    var timestamp = System.currentTimeMillis()
    var code = 0
    var name = ""
    var message = ""
    var detail = ""

    constructor()

    constructor(code:Int,name:String){
        this.code = code
        this.name = name
    }

    constructor(code:Int,name:String,message:String){
        this.code = code
        this.name = name
        this.message = message
    }


}
