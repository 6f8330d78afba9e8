/* Stand-in for the HTTP library's HttpRequest: only its HttpMethod enum is used. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE
    }
}
