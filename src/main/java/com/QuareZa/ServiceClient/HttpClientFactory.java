/*
 * Lazily builds one Apache DefaultHttpClient, with plain HTTP on port 80 and HTTPS on port 443,
 * and returns that same instance on every later call.
 */
package com.QuareZa.ServiceClient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * One client shared by all requests; its connection manager lets several tasks use it at once.
 */
public class HttpClientFactory {
    private static DefaultHttpClient client;

    /**
     * The method is synchronized, so two threads making the first call at the same time cannot
     * both build a client. Later calls only read the field.
     */
    public synchronized static HttpClient getThreadSafeClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return client;
    }
}
