/*
 * Holds mutable layout bookkeeping for tag lines: start and end indices, row and column counts,
 * and per-line lists of views, left offsets and heights.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag;

import android.view.View;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class JianLineLayoutState {
    public int columnCount;
    public int endIndex;
    public int rowCount;
    public int startIndex;
    @NotNull
    public ArrayList<ArrayList<View>> lineViews = new ArrayList<>();
    @NotNull
    public ArrayList<Integer> lineLeft = new ArrayList<>();
    @NotNull
    public ArrayList<Integer> lineHeights = new ArrayList<>();
}
