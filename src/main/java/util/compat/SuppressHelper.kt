/*
 * Calls Throwable.addSuppressed through reflection, and a call does nothing when no such method
 * was found. AddSuppressedHolder looks the method up once, on first use, and addSuppressedSafely
 * reuses it. createRandom returns FallbackThreadLocalRandom, an internal kotlin.random class
 * reachable only because the file-level suppression lifts the visibility checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.compat

import java.lang.reflect.Method
import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random

open class SuppressHelper {
    open fun createRandom(): Random = FallbackThreadLocalRandom()
    open fun addSuppressedSafely(
        cause: Throwable,
        suppressed: Throwable,
    ) {
        // When the lookup returned null the call is skipped, so the suppressed throwable is not
        // recorded.
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, suppressed)
    }

    object AddSuppressedHolder {
        // Null when Throwable has no addSuppressed(Throwable) method.
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // The parameter check matches only the single-Throwable overload, and find keeps the
            // first such match.
            addSuppressedMethod = throwableMethods.find { method ->
                if (method.name == "addSuppressed") {
                    val params = method.parameterTypes
                    params.size == 1 && params[0] == Throwable::class.java
                } else {
                    false
                }
            }

            throwableMethods.find {
                it.name == "getSuppressed"
            }
        }
    }
}
