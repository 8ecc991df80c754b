/*
 * Reports how a request ended: onResponse gets the url, a long time and optional headers, and
 * onFailure gets an error text.
 */
package cn.obsavan.apps.luyou.net;

import okhttp3.Headers;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 网络请求回调接口
 */
public interface NetCallback {
    void onResponse(@NotNull String url, long time, @Nullable Headers response);

    void onFailure(@NotNull String error);
}
