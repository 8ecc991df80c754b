/*
 * Data holder for an ad: id, url, type and a list of long timestamps, each non-null by default.
 */
package cn.obsavan.apps.luyou.ad;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 广告数据
 */
public final class AdData {
    @NotNull
    public String id = "";
    @NotNull
    public String url = "";
    @NotNull
    public ArrayList<Long> timestamps = new ArrayList<>();
    @NotNull
    public String type = "";
}
