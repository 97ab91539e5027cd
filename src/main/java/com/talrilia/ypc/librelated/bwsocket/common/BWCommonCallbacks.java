/*
 * Callback interfaces for asynchronous results: one reports only completion with a BWError, and
 * the others deliver one, two or three typed values on success or a BWError on failure.
 */
package com.talrilia.ypc.librelated.bwsocket.common;

public class BWCommonCallbacks {

    public interface BWCompletionCallback {
        void onResult(BWError error);
    }

    public interface BWCompletionCallbackWith<T> {
        void onSuccess(T result);

        void onFailure(BWError error);
    }

    public interface BWCompletionCallbackWithTwoParam<X, Y> {
        void onSuccess(X first, Y second);

        void onFailure(BWError error);
    }

    public interface BWCompletionCallbackWithThreeParam<X, Y, Z> {
        void onSuccess(X first, Y second, Z third);

        void onFailure(BWError error);
    }
}
