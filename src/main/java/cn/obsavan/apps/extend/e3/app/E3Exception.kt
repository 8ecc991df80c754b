/*
 * Script error carrying an ExceptionLog with code, name and message; toString yields only the
 * message, and code -5 replaces the name with a fixed parse-error label.
 */
package cn.obsavan.apps.extend.e3.app

open class E3Exception : Exception {
    val log = ExceptionLog()
    constructor(errcode:Int,msg:String){
        log.code = errcode
        log.name = if (errcode == -5) "解析语法出现问题" else msg
        log.message = msg
    }

    constructor(errcode:Int,name:String,msg:String){
        log.code = errcode
        log.name = name
        log.message = msg
    }

    override fun toString(): String {
        return log.message
    }

    fun toLog() = log
}
