/*
 * An exception that carries a non-null value in any. BreakException and ContinueException extend
 * it.
 */
package cn.obsavan.apps.extend.e3.app.exception

open class ReturnException(val any: Any): Exception()
