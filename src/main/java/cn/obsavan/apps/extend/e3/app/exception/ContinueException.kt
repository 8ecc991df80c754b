/*
 * A ReturnException subtype that carries a value, so ReturnException handlers also catch it.
 */
package cn.obsavan.apps.extend.e3.app.exception

class ContinueException(any: Any): ReturnException(any)
