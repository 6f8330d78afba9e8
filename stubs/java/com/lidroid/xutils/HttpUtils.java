/* Stand-in for the HTTP library's HttpUtils: a small working client that sends each request with
 * Apache HttpClient's DefaultHttpClient (a served package; it keeps the caller's method, Host header
 * and form body as given; its routes follow the JVM's proxy settings; https goes over the JVM's
 * default TLS context, with the host name checked) on a background thread and reports the outcome
 * on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.conn.scheme.LayeredSchemeSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    public HttpUtils() {
    }

    /** Nothing is cached by this client; kept for the callers' configuration call. */
    public HttpUtils configHttpCacheSize(int size) {
        // In the library this sets the size of the in-memory cache of GET replies; here the size
        // is ignored and every request goes to the network.
        return this;
    }

    /**
     * Unlike the library's send, which returns an HttpHandler that can cancel the request and runs
     * on a shared thread pool, this returns nothing and starts a new daemon thread for each
     * request.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params, callBack);
            }
        }, "HttpUtils-send");
        worker.setDaemon(true);
        worker.start();
    }

    @SuppressWarnings("unchecked")
    private static <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        final String methodName = method == null ? "GET" : method.name();
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return methodName;
            }
        };
        // A new client for each request, shut down at the end, so cookies set by one reply are not
        // sent with the next, unlike the library, whose single client per HttpUtils keeps them in
        // its cookie store.
        DefaultHttpClient client = new DefaultHttpClient();
        // Android's own SSLSocketFactory, found first on this class path, is no socket factory of
        // this HttpClient's, so https gets one here.
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, new TlsSocketFactory()));
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
                ProxySelector.getDefault()));
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
        try {
            request.setURI(URI.create(url));
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    request.addHeader(header[0], header[1]);
                }
                List<NameValuePair> form = new ArrayList<NameValuePair>();
                for (String[] pair : params.getBodyParameters()) {
                    form.add(new BasicNameValuePair(pair[0], pair[1]));
                }
                if (!form.isEmpty()) {
                    request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                }
            }
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (code >= 200 && code < 300) {
                final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onSuccess(info);
                        }
                    }
                });
            } else {
                fail(callBack, code, text.length() > 0 ? text : response.getStatusLine().toString());
            }
        } catch (Exception e) {
            fail(callBack, 0, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /** TLS over a connected socket, from the JVM's default context, its peer checked for the host. */
    private static final class TlsSocketFactory implements LayeredSchemeSocketFactory {
        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
                throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, TIMEOUT_MS);
            return createLayeredSocket(plain, remote.getHostString(), remote.getPort(), true);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port,
                    autoClose);
            SSLParameters parameters = tls.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            tls.setSoTimeout(TIMEOUT_MS);
            tls.startHandshake();
            return tls;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return true;
        }
    }

    private static <T> void fail(final RequestCallBack<T> callBack, int code, final String message) {
        final HttpException error = new HttpException(code, message);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(error, message);
                }
            }
        });
    }

    private static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
