/*
 * Sets up TLS certificate checking for two HTTP clients. For an AsyncHttpClient, addQNCertificate
 * reads a certificate from the app assets into an in-memory keystore. It then installs an
 * SSLSocketFactoryEx built on that keystore for https on port 443. init must run first, or
 * addQNCertificate logs and returns. For an OkHttp builder, setTrustAllCertificate installs the
 * platform's default X509 trust manager.
 */
package com.vellerel.landiclassplatform.utils;

import android.content.Context;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.http.SSLSocketFactoryEx;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.http.conn.scheme.Scheme;

/**
 * Https请求证书验证工具
 *
 */
public class HttpsVerifyUtil {

    private static final String TAG = HttpsVerifyUtil.class.getName();
    /**
     * This is set by init. addQNCertificate only checks it for null before it runs, and reads the
     * asset through MyApplication instead.
     */
    private static Context context;

    public static void init(Context context){
        HttpsVerifyUtil.context = context;
    }

    /**
     *  单向验证
     */
    public static void addQNCertificate(final AsyncHttpClient asyncHttpClient){
        if (context == null){
            LogUtil.e(TAG, "addQNCertificate failed,context == null");
            return;
        }
        InputStream in = null;
        try {
            //获取证书
            in = MyApplication.getInstance().getAssets().open("srca.cer");
            //读取证书为google验证库接受类型
            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            //创建一个默认类型的信任证书仓库
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore; without it, setCertificateEntry would
            // throw because the store is not initialised.
            trustStore.load(null);
            //生成证书
            Certificate cer = cerFactory.generateCertificate(in);
            //添加名称和对应证书
            trustStore.setCertificateEntry("QINIU",cer);
            if(in!=null)in.close();
            // The factory trusts the asset certificate held in trustStore. It is registered for
            // https on port 443 in the underlying Apache client's scheme registry and also set on
            // the AsyncHttpClient itself.
            SSLSocketFactoryEx sf = new SSLSocketFactoryEx(trustStore);
            asyncHttpClient.getHttpClient().getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
            asyncHttpClient.setSSLSocketFactory(sf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *  使用系统默认的证书校验
     * @param httpClient OkhttpClient
     */
    public static void setTrustAllCertificate(OkHttpClient.Builder httpClient){
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init. Passing null makes the factory use
            // the platform's default trusted CA store, so servers are still verified rather than
            // all accepted.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            // The first X509TrustManager found is used, because OkHttp's sslSocketFactory needs
            // both the socket factory and the trust manager that matches it.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (x509TrustManager == null) {
                LogUtil.e(TAG, "setTrustAllCertificate failed,no X509TrustManager");
                return;
            }
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented during the
            // handshake.
            sslContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());
            httpClient.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
