package cn.obsavan.apps.item;

import java.util.HashMap;
import java.util.IdentityHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemRequest {
    @Nullable
    public HashMap<String, String> headers;
    public int flags;
    @NotNull
    public String title = "";
    @NotNull
    public String url = "";
    @NotNull
    public String remark = "";
    @NotNull
    public IdentityHashMap<String, String> params = new IdentityHashMap<>();

    public final void setRemark(@NotNull String str) {
        this.remark = str;
    }

    public final void setUrl(@NotNull String str) {
        this.url = str;
    }

    public final void setTitle(@NotNull String str) {
        this.title = str;
    }

}
