// Stands in for Glide's with(...).load(...).override(...).into(view) chain: fetches the url off the
// main thread, decodes it with BitmapFactory and sets it on the view on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4, task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });
    private Object model;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(Object model) {
        this.model = model;
        return this;
    }

    // Size hint and crop step: the view's scaleType fits the bitmap instead.
    public Glide override(int width, int height) {
        return this;
    }

    public Glide centerCrop() {
        return this;
    }

    /**
     * Every load fetches the url again, while Glide keeps memory and disk caches.
     */
    public void into(ImageView view) {
        String url = String.valueOf(model);
        // As in Glide, a new load into a view replaces the earlier one: only the latest request is shown.
        view.setTag(this);
        LOADER.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (view.getTag() == this) view.setImageBitmap(bitmap);
                });
            } catch (IOException e) {
                // Like Glide without an error placeholder: the view keeps what it shows.
            }
        });
    }
}
