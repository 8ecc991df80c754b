/*
 * Adapts a four-string listener to a five-argument callback, passing the four strings on and
 * dropping the Boolean.
 */
package cn.obsavan.apps.utils

import kotlin.jvm.internal.Lambda

class DiaUtilsInputEngineUrl1(private val listener: (String,String,String,String) -> Unit):
        Lambda<Unit>(5), (String,String,String,String,Boolean) -> Unit {
    override fun invoke(td0: String, td1: String, td2: String, td3: String, isSave:Boolean) {
        listener.invoke(td0,td1,td2,td3)
    }
}
