package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in (see CodeEditor): a language the editor is told its text is in. */
public class Language {
}
