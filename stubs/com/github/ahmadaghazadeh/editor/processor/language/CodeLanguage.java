package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in (see CodeEditor). */
public class CodeLanguage extends Language {
}
