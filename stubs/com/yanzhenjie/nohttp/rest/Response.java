// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Response (not served here).
package com.yanzhenjie.nohttp.rest;

/** The result of a request: its body, or the exception that stopped it. */
public class Response<T> {

    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception == null ? String.valueOf(result) : exception.toString();
    }
}
