// Stand-in for NoHttp's com.yanzhenjie.nohttp.RequestMethod (not served here).
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET
}
