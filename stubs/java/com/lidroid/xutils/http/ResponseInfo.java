/* Stand-in for the HTTP library's ResponseInfo: carries the reply of a successful request. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
