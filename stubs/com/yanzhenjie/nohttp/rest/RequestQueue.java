// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.RequestQueue (not served here): real GETs on worker threads.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs each request on its own worker thread and calls its listener on the main thread.
 * After stop() no further request runs; cancelAll() drops the callbacks of the requests added so
 * far.
 */
public class RequestQueue {

    private volatile boolean mStopped;
    private volatile int mGeneration;

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (mStopped) {
            return;
        }
        final int generation = mGeneration;
        new Thread() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                post(generation, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                Response<T> response;
                try (InputStream in = new URL(request.url).openStream()) {
                    // Always decoded as UTF-8 here, whereas a NoHttp string request uses the
                    // charset from the response's Content-Type.
                    response = new Response<>((T) new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
                } catch (Exception e) {
                    response = new Response<>(null, e);
                }
                final Response<T> r = response;
                post(generation, new Runnable() {
                    @Override
                    public void run() {
                        if (r.getException() == null) {
                            listener.onSucceed(what, r);
                        } else {
                            listener.onFailed(what, r);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        }.start();
    }

    private void post(final int generation, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration) {
                    callback.run();
                }
            }
        });
    }

    public void stop() {
        mStopped = true;
    }

    public void cancelAll() {
        // Only the callbacks are dropped, and requests already running still finish, whereas
        // NoHttp cancels the requests themselves.
        mGeneration++;
    }
}
