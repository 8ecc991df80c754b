package cn.wellalix.frame.vue.videoplayer;

import cn.obsavan.apps.extend.eon.eonobj.EONArray;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data for one player page. The strings default to empty instead of null, and episodes may be
 * null.
 */
public final class PlayerInfo {
    @Nullable
    public EONArray episodes;
    @NotNull
    public String title = "";
    @NotNull
    public String url = "";
    @NotNull
    public String source = "";
    /**
     * Defaults to true when not set.
     */
    public boolean autoPlay = true;
    /** Script injected into the page that is sniffed for video addresses. */
    @NotNull
    public String script = "";
}
