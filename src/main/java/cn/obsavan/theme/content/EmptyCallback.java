/*
 * MkSourceData listener whose index and value callbacks both ignore their arguments and do
 * nothing.
 */
package cn.obsavan.theme.content;

import cn.obsavan.apps.extend.mk.MkSourceData;

import org.jetbrains.annotations.NotNull;

public final class EmptyCallback implements MkSourceData.Listener {

    @Override
    public void onIndexChanged(int it) {
    }

    @Override
    public void onValueChanged(@NotNull String value) {

    }
}
