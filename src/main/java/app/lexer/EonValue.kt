package app.lexer

/** Marks the objects an EON text can hold as a value. */
interface EonValue
