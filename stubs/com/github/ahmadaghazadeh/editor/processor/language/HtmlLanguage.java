package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in (see CodeEditor). */
public class HtmlLanguage extends Language {
}
