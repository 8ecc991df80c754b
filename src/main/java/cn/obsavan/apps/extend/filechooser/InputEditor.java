/*
 * Declares what a concrete editor must supply: a version, a title, labels by key, text and menu
 * display, and attaching or inserting a CodeEditResult. Each outcome is delivered to a Kotlin
 * Function1 callback.
 */
package cn.obsavan.apps.extend.filechooser;

import kotlin.jvm.functions.Function1;
import cn.obsavan.apps.extend.kr.editor.CodeEditResult;

import kotlin.Unit;

import eon.node.ContainerNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InputEditor {
    public abstract long getVersion();

    @NotNull
    public abstract String getTitle();

    @NotNull
    public abstract String getLabel(@NotNull String key);

    /**
     * The only concrete member: it forwards to showTextImpl with isTextWatching fixed at true, so
     * a caller that needs false must call showTextImpl directly.
     */
    public final void showText(float width, float height, @NotNull String text, @NotNull Function1<? super String, Unit> callback) {
        showTextImpl(width, height, text, true, callback);
    }

    public abstract void showTextImpl(float floatValue, float floatValue2, @NotNull String text, boolean isTextWatching, @NotNull Function1<? super String, Unit> callback);

    public abstract void showMenu(float floatValue, float floatValue2, boolean isSelectMethod, @NotNull String text, @NotNull Function1<? super String, Unit> callback);

    public abstract void attach(@NotNull CodeEditResult codeEditResult, @Nullable ContainerNode containerNode, @NotNull Function1<? super CodeEditResult, Unit> callback);

    public abstract void insertAt(float width, float height, @NotNull CodeEditResult codeEditResult, @NotNull Function1<? super CodeEditResult, Unit> callback);

}
