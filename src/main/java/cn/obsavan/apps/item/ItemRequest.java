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
    /** Charset the headers and form values are URL-encoded in; empty for none. */
    @NotNull
    public String enCode = "";
    /** Charset the response body is read in; empty for the default. */
    @NotNull
    public String decode = "";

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
