/* Stand-in for the HTTP library's HttpUtils: a small working client that sends each request with
 * java.net.HttpURLConnection on a background thread and reports the outcome on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    public HttpUtils() {
    }

    /** Nothing is cached by this client; kept for the callers' configuration call. */
    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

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
        int code = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method == null ? "GET" : method.name());
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            boolean hasContentType = false;
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    conn.setRequestProperty(header[0], header[1]);
                    if ("Content-Type".equalsIgnoreCase(header[0])) {
                        hasContentType = true;
                    }
                }
            }
            byte[] body = params == null ? null : formBody(params.getBodyParameters());
            if (body != null) {
                if (!hasContentType) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                final ResponseInfo<T> info = new ResponseInfo<T>((T) readText(conn.getInputStream()));
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onSuccess(info);
                        }
                    }
                });
            } else {
                String message = readText(conn.getErrorStream());
                if (message.length() == 0) {
                    String status = conn.getResponseMessage();
                    message = status != null ? status : "HTTP " + code;
                }
                fail(callBack, code, message);
            }
        } catch (IOException e) {
            String message = conn != null ? readTextQuietly(conn.getErrorStream()) : "";
            if (message.length() == 0) {
                message = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            fail(callBack, code, message);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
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

    private static byte[] formBody(List<String[]> pairs) throws IOException {
        if (pairs == null || pairs.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static String readTextQuietly(InputStream in) {
        try {
            return readText(in);
        } catch (IOException e) {
            return "";
        }
    }
}
