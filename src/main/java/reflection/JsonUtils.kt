package reflection

import java.lang.reflect.Method

/** Finds methods by name for the script bridge of the E3 views. */
object JsonUtils {
    /**
     * The method named name taking exactly paramTypes, declared on obj's class or one of its
     * superclasses (nearest first), made accessible. Throws NoSuchMethodException when none is.
     */
    fun findMethod(obj: Any, name: String, vararg paramTypes: Class<*>): Method {
        var cls: Class<*>? = obj.javaClass
        while (cls != null) {
            try {
                return cls.getDeclaredMethod(name, *paramTypes).also { it.isAccessible = true }
            } catch (e: NoSuchMethodException) {
                cls = cls.superclass
            }
        }
        throw NoSuchMethodException(name)
    }
}
