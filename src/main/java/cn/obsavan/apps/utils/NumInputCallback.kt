/*
 * Adapts a one-string listener to a two-string callback, forwarding only the first string.
 */
package cn.obsavan.apps.utils

import kotlin.jvm.internal.Lambda

class NumInputCallback( private val listener: (String) -> Unit) : Lambda<Unit>(2),
        (String, String) -> Unit {

    override fun invoke(td0:String, td1: String) { listener.invoke(td0) }
}
