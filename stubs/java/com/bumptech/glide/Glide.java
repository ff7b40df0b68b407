// Stand-in for Glide's entry point: with(context).load(url).into(imageView) downloads and decodes the
// image on a small background pool and sets it on the main thread. No caching, no transforms, no
// lifecycle binding.
package com.bumptech.glide;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "glide-standin");
        t.setDaemon(true);
        return t;
    });
    private static int pending;

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    static synchronized void started() {
        pending++;
    }

    static synchronized void finished() {
        pending--;
        Glide.class.notifyAll();
    }

    /**
     * Stand-in only: waits until every started load has posted its result to the main looper (the
     * test then idles the main looper). Returns false on timeout.
     */
    public static synchronized boolean awaitLoads(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (pending > 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            Glide.class.wait(left);
        }
        return true;
    }
}
