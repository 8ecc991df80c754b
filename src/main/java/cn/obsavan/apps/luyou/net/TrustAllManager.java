/*
 * X509TrustManager whose two check methods return without throwing, so every chain passes;
 * SslUtils installs it into a socket factory.
 */
package cn.obsavan.apps.luyou.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 信任所有证书的X509TrustManager
 *
 * 用于跳过SSL证书验证，允许访问自签名证书或证书验证失败的网站。
 * 注意：此类会降低安全性，仅在必要时使用。
 *
 * @see SslUtils#createTrustAllSocketFactory()
 */
public class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // 不做任何检查，允许所有客户端证书
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // 不做任何检查，允许所有服务器证书
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Gives an empty array rather than null, so no accepted issuers are listed.
        return new X509Certificate[0];
    }
}
