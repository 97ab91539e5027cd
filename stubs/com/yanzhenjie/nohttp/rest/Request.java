// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Request (not served here).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

/** A request for the body of url as text (GET, the only method). */
public class Request<T> {

    final String url;

    public Request(String url, RequestMethod method) {
        this.url = url;
    }
}
