/*
 * Callbacks a subclass implements to follow an M3u8Task: its start, each text line, and progress
 * reported as two ints.
 */
package cn.wellalix.utils.m3u8;

import org.jetbrains.annotations.NotNull;

public abstract class M3u8Listener {
    public abstract void onStart(@NotNull M3u8Task m3u8Task);

    public abstract void onLine(@NotNull M3u8Task m3u8Task, @NotNull String str);

    public abstract void onProgress(@NotNull M3u8Task m3u8Task, int i, int i2);
}
