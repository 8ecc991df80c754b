package annotations

/** Marks a method that scripts can call as a function. Read by jian.attr.ScriptClassLoader. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class FrameworkTag
