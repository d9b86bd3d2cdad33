// Plain stand-in of the Google Play services host (not served here): a call that the host runs on the
// main looper; its callback, if any, gets the result there too (so Robolectric tests idle the looper).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R extends Result> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    /** Posts the call; it runs whether or not a callback is set. */
    public PendingResult(final Callable<R> call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                R r;
                try {
                    r = call.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                ResultCallback<? super R> c;
                synchronized (PendingResult.this) {
                    result = r;
                    c = callback;
                }
                if (c != null) {
                    c.onResult(r);
                }
            }
        });
    }

    public void setResultCallback(final ResultCallback<? super R> resultCallback) {
        final R r;
        synchronized (this) {
            callback = resultCallback;
            r = result;
        }
        if (r != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult(r);
                }
            });
        }
    }
}
