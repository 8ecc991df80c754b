/*
 * Declares three callbacks: getEditContext supplies a JianEditViewContext, onSelected receives a
 * required Node2 and an optional second one, and complete takes no arguments.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext;

import jian.syntax.Node2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectDialogCallback {
    void complete();

    @NotNull
    JianEditViewContext getEditContext();

    void onSelected(@NotNull Node2 scriptNode, @Nullable Node2 scriptNode2);
}
