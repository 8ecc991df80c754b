package app.lexer

/** Marks the objects an EON text can hold as a value. */
interface EonValue {
    /** Takes a new value in place; a value kind that has none keeps what it holds. */
    fun def(newValue: Any) {}
}
