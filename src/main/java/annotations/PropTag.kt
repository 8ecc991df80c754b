package annotations

/** Marks a method that scripts read as a variable. Read by jian.attr.ScriptClassLoader. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PropTag
