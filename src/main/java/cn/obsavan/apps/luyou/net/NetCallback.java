package cn.obsavan.apps.luyou.net;

import okhttp3.u_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 网络请求回调接口
 */
public interface NetCallback {
    void onResponse(@NotNull String url, long time, @Nullable u_2 response);

    void onFailure(@NotNull String error);
}
