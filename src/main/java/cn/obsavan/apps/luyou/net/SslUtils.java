/*
 * Builds an SSLSocketFactory whose context uses a TrustAllManager, so server certificate chains
 * are accepted without being checked.
 */
package cn.obsavan.apps.luyou.net;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSL工具类
 *
 * 提供创建信任所有证书的SSL工厂的方法，用于跳过SSL证书验证。
 *
 * @see TrustAllManager
 */
public class SslUtils {
    /**
     * 创建信任所有证书的SSLSocketFactory
     *
     * @return SSLSocketFactory，如果创建失败返回null
     */
    public static SSLSocketFactory createTrustAllSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as an unsupported protocol name, gives null, so callers must check
            // the result before using it.
            return null;
        }
    }
}
