package app.http;

import okhttp3.y;

import platform.Platform;

public class HttpClientProvider {

    /**
     * volatile keeps the double-checked lock in getInstance from publishing a half-built instance.
     */
    public static volatile HttpClientProvider instance;

    public y client;
    public Platform platform;

    public static HttpClientProvider getInstance() {
        if (instance == null) {
            synchronized (HttpClientProvider.class) {
                if (instance == null) {
                    instance = new HttpClientProvider(null);
                }
            }
        }
        return instance;
    }

    public HttpClientProvider(y client) {
        // A null client is replaced by a new default one.
        this.client = client == null ? new y() : client;
        Platform platform = Platform.instance;
        // fails fast when no platform instance is available
        platform.getClass().toString();
        this.platform = platform;
    }
}
