package annotations

/** Marks a method that scripts see as an event of the view. Read by jian.attr.ScriptClassLoader. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ClickMarker
