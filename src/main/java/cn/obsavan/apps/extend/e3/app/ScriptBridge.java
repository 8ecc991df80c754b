package cn.obsavan.apps.extend.e3.app;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * put reports its outcome as a boolean (it only updates a variable that exists; putVar defines one).
 * get and invoke may return null.
 */
public interface ScriptBridge {
    boolean put(@NotNull String key, @NotNull Object obj);

    void putVar(@NotNull String name, @NotNull Object v);

    @Nullable
    Object get(@NotNull String key);

    void register(@NotNull E3Function fun);

    @Nullable
    Object invoke(@NotNull E3Call fun);
}
