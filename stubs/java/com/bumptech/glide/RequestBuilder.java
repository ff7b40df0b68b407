// Stand-in for Glide's RequestBuilder: into() loads http(s)/file URLs or absolute paths off the main
// thread and sets the bitmap on the main looper; a later into() on the same view wins.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder<TranscodeType> {
    private static final Map<ImageView, Object> latest = new WeakHashMap<>();
    private final String model;

    RequestBuilder(String model) {
        this.model = model;
    }

    /**
     * The view is cleared before loading and stays empty after a failed load, which is only
     * logged; real Glide shows any placeholder or error drawable set on the request.
     */
    public void into(ImageView view) {
        Object token = new Object();
        synchronized (latest) {
            latest.put(view, token);
        }
        view.setImageDrawable(null);
        if (model == null || model.isEmpty()) return;
        Glide.started();
        Glide.EXECUTOR.execute(() -> {
            try {
                Bitmap bmp = null;
                try {
                    byte[] bytes = read(model);
                    // Decoded at full size, whereas real Glide downsamples to the view's size by
                    // default.
                    bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException | RuntimeException e) {
                    Log.w("Glide", "Load failed for " + model + ": " + e);
                }
                final Bitmap result = bmp;
                new Handler(Looper.getMainLooper()).post(() -> {
                    synchronized (latest) {
                        if (latest.get(view) != token) return;
                    }
                    if (result != null) view.setImageBitmap(result);
                });
            } finally {
                Glide.finished();
            }
        });
    }

    private static byte[] read(String model) throws IOException {
        InputStream in;
        if (model.startsWith("/")) {
            in = new FileInputStream(model);
        } else {
            URL url = new URL(model);
            if (url.getProtocol().startsWith("http")) {
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setConnectTimeout(2500);
                c.setReadTimeout(2500);
                c.setInstanceFollowRedirects(true);
                int code = c.getResponseCode();
                if (code / 100 != 2) {
                    c.disconnect();
                    throw new IOException("HTTP " + code);
                }
                in = c.getInputStream();
            } else {
                in = url.openStream();
            }
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
