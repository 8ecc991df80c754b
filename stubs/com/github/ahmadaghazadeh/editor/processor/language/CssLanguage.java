package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in (see CodeEditor). */
public class CssLanguage extends Language {
}
