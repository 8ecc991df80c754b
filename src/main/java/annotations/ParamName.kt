package annotations

/** The name scripts use for a parameter. Read by jian.attr.ScriptClassLoader. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class ParamName(val name: String)
