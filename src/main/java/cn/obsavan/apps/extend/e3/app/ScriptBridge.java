package cn.obsavan.apps.extend.e3.app;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * put2 reports its outcome as a boolean. get2 may return null, while invoke3 is declared never to.
 */
public interface ScriptBridge {
    boolean put2(@NotNull String key, @NotNull Object obj);

    @Nullable
    Object get2(@NotNull String key);

    void register(@NotNull E3Function fun);

    @NotNull
    Object invoke3(@NotNull E3Call fun);
}
