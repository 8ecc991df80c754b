/*
 * Keeps one lazily built, process-wide holder of an OkHttp client and the OkHttp Platform.
 * getInstance uses double-checked locking on the volatile field, so concurrent first callers
 * create only one holder.
 */
package app.http;

import okhttp3.OkHttpClient;

import okhttp3.internal.platform.Platform;

public class HttpClientProvider {

    public static volatile HttpClientProvider instance;

    public OkHttpClient client;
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

    public HttpClientProvider(OkHttpClient client) {
        // A null client yields a new default OkHttpClient, which is the case getInstance always
        // takes.
        this.client = client == null ? new OkHttpClient() : client;
        Platform platform = Platform.Companion.get();
        // fails fast when no platform instance is available
        platform.getClass().toString();
        this.platform = platform;
    }
}
