package com.github.ahmadaghazadeh.editor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.github.ahmadaghazadeh.editor.processor.language.Language;

/**
 * Stand-in for the code editor widget library the extension editors use (served by no registry
 * here): a monospace, multi-line EditText in a frame, with the calls the program makes. The
 * text is not highlighted and no extended keyboard is drawn.
 */
public class CodeEditor extends FrameLayout {
    public final EditText editText;

    public CodeEditor(Context context) {
        this(context, null);
    }

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setTypeface(Typeface.MONOSPACE);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setHorizontallyScrolling(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private Language language;

    /** The text is not highlighted here; the language is only kept. */
    public void setLanguage(Language language) {
        this.language = language;
    }

    public Language getLanguage() {
        return language;
    }

    public void setReadOnly(boolean readOnly) {
        editText.setFocusable(!readOnly);
        editText.setFocusableInTouchMode(!readOnly);
        editText.setCursorVisible(!readOnly);
    }

    /** No extended keyboard is drawn here. */
    public void setShowExtendedKeyboard(boolean show) {
    }

    /** Replaces the text; flag is the library's cursor option and is not used here. */
    public void setText(String text, int flag) {
        editText.setText(text == null ? "" : text);
    }

    public void setText(String text) {
        setText(text, 0);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
