/*
 * Lists eleven widget type labels; each call returns a new fixed-size list, so adding to it or
 * removing from it throws UnsupportedOperationException.
 */
package cn.obsavan.apps.extend.e3v.ev;

import java.util.List;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class WidgetTypes {
    @NotNull
    public final List<String> getWidgetTypes() {
        return Arrays.asList(new String[]{"线性面板", "滚动面板", "卡片面板", "编辑框", "文本框", "开关", "多选框",
                "图片框", "列表框", "按钮", "代码编辑框"});
    }
}
