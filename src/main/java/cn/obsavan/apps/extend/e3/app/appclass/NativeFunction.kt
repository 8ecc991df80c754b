/*
 * Declares the run entry point and a companion invoker that turns a named call into a reflective
 * method call on the implementing class. invoke2 builds parameter types from the run data and each
 * argument, finds the exactly matching declared method, and calls it.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3.app.E3Call
import java.lang.reflect.InvocationTargetException

interface NativeFunction {
    fun run(runData: TaskData, fn: E3Call): Any

    companion object Invoker {
        fun invoke2(function: NativeFunction, runData: TaskData, fn: E3Call): Any {

            try {
                // The run data is always passed as the first argument
                val types = arrayListOf<Class<*>>(TaskData::class.java)

                val nt = arrayListOf<Any>(runData)

                for (o in fn.args) {
                    // Boxed numbers and booleans map to primitive classes, and Long also maps to
                    // int. Other objects must match the declared parameter class exactly.
                    types.add(when (o) {
                        is Boolean -> java.lang.Boolean.TYPE
                        is String -> String::class.java
                        is Int, is Long -> Integer.TYPE
                        is Double -> java.lang.Double.TYPE
                        is Float -> java.lang.Float.TYPE
                        else -> o.javaClass
                    })
                    // Longs are narrowed to match int, so 4294967297L arrives as 1.
                    nt.add(if (o is Long) o.toInt() else o)
                }

                var s: Any?

                if (types.isEmpty()) {
                    val md = function::class.java
                            .getDeclaredMethod(fn.name)
                    s = md.invoke(function)
                    return s ?: ""
                }

                val md = function::class.java
                        .getDeclaredMethod(fn.name, *types.toTypedArray())
                s = md.invoke(function, *nt.toTypedArray())
                return s ?: ""
            }catch (e: InvocationTargetException) {
                // Only exceptions thrown inside the target method are wrapped as E3Exception. A
                // failed lookup propagates unchanged.
                e.printStackTrace()
                throw E3Exception(-1, "找不到或未定义功能： $e")
            }
        }
    }

}
