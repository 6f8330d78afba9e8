/* Stand-in for the HTTP library's RequestParams: the headers and form body parameters of one request. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> bodyParameters = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParameters.add(new String[]{name, value});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Headers in the order added, each as {name, value}. */
    public List<String[]> getHeaders() {
        return headers;
    }

    /** Body parameters in the order added, each as {name, value}. */
    public List<String[]> getBodyParameters() {
        return bodyParameters;
    }
}
