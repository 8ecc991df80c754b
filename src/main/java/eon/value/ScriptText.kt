package eon.value

/** Marks the values that are written as plain text in a script: numbers, strings and EON arrays. */
interface ScriptText
