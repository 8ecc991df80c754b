/*
 * A mutable note whose text starts as an empty string and is displayed by NoteAdapter.
 */
package cn.obsavan.apps.extend.kr.e3v;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class NoteItem {

    @NotNull
    public String text = "";

    public NoteItem() {
        new ArrayList<>();
    }
}
