/*
 * Carries one image load from its options to a target. load first looks in the memory cache under
 * ramCacheKey. On a miss, decode opens the url by its scheme, scales it to the requested size,
 * applies the bitmap transform and caches the result; deliver then wraps the bitmap as a Drawable
 * for the view. Only http(s) urls are opened on a worker thread, with the result posted to the
 * main thread. The file route skips decoding: a local path is checked for existence, and a remote
 * one is copied into the app cache directory.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;
import com.lorlabex.tools.imgloader.transform.TransformBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

/**
 * One image load, built by ImgLoader.load(url) and ended by an into(...).
 */
public final class Request {

    /**
     * into(FileCallback) calls this once per request, with msg "ok" whenever a file is given.
     */
    public interface FileCallback {
        /**
         * The image as a local file; null with a message when it could not be had.
         */
        void onFile(File file, String msg);
    }

    private final String url;
    /**
     * When set, the memory cache is neither read nor written for this load.
     */
    private boolean skipMemoryCache;
    private int width;
    /**
     * A width or height of 0 or less keeps the decoded image's own size on that side.
     */
    private int height;
    private boolean asBitmap;
    private TransformBitmap transformBitmap;
    private ITransformDrawable transformDrawable;

    Request(String url) {
        this.url = url;
    }

    public Request skipMemoryCache() {
        skipMemoryCache = true;
        return this;
    }

    public Request size(int size) {
        return size(size, size);
    }

    public Request size(int w, int h) {
        width = w;
        height = h;
        return this;
    }

    public Request asBitmap() {
        asBitmap = true;
        return this;
    }

    public Request asDrawable() {
        asBitmap = false;
        return this;
    }

    /**
     * Leaves the request unchanged; only into(FileCallback) decides that a file is produced.
     */
    public Request asFile() {
        return this;
    }

    public Request transformBitmap(TransformBitmap transform) {
        transformBitmap = transform;
        return this;
    }

    public Request transformDrawable(ITransformDrawable transform) {
        transformDrawable = transform;
        return this;
    }

    /**
     * The memory-cache key: url, size and bitmap transform.
     */
    public String ramCacheKey() {
        // The drawable transform is not part of the key because the cache holds bitmaps from
        // before that step; e.g. "a.png" at 100x50 with no transform gives "a.png&w=100&h=50".
        return url + "&w=" + width + "&h=" + height
                + (transformBitmap == null ? "" : "&" + transformBitmap.getKey(this));
    }

    /**
     * Shows the image in the ImageView.
     */
    public void into(ImageView view) {
        load(drawable -> {
            // asBitmap matters only when the drawable is a plain BitmapDrawable; a drawable of
            // another type from transformDrawable is set as it is.
            if (asBitmap && drawable instanceof BitmapDrawable) {
                view.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
            } else {
                view.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Sets the image as the view's background.
     */
    public void into(View view) {
        load(view::setBackground);
    }

    /**
     * Hands on the image as a local file (a download lands in the app cache) on the main thread.
     */
    public void into(FileCallback callback) {
        // Local files are checked at once on the caller's thread. Assets and content uris have no
        // file, so they report not found.
        if (!isRemote()) {
            File file = localFile();
            callback.onFile(file != null && file.exists() ? file : null, file != null && file.exists() ? "ok" : "not found: " + url);
            return;
        }
        // Downloads run on a worker thread because open() waits on Glide, and the callback comes
        // back on the main thread.
        ThreadUtil.start(() -> {
            File file = download();
            ThreadUtil.runOnUI(() -> callback.onFile(file, file == null ? "download failed: " + url : "ok"));
        });
    }

    private void load(Consumer<Drawable> target) {
        // A null url leaves the view unchanged.
        if (url == null) {
            return;
        }
        Bitmap cached = skipMemoryCache ? null : (Bitmap) ImgLoader.getCache().getFromMemoryCache(ramCacheKey());
        // A recycled bitmap found in the cache is not reused; the image is decoded again.
        if (cached != null && !cached.isRecycled()) {
            deliver(cached, target);
        } else if (isRemote()) {
            ThreadUtil.start(() -> {
                Bitmap bitmap = decode();
                ThreadUtil.runOnUI(() -> deliver(bitmap, target));
            });
        } else {
            // Local sources are decoded synchronously on the caller's thread.
            deliver(decode(), target);
        }
    }

    private void deliver(Bitmap bitmap, Consumer<Drawable> target) {
        if (bitmap == null) {
            return;
        }
        // A transformDrawable that returns null also leaves the view untouched.
        Drawable drawable = transformDrawable != null ? transformDrawable.transform(this, bitmap)
                : new BitmapDrawable(KGTools.getAppContext().getResources(), bitmap);
        if (drawable != null) {
            target.accept(drawable);
        }
    }

    private Bitmap decode() {
        Bitmap bitmap;
        try (InputStream in = open()) {
            // scale runs before transformBitmap, so the transform sees the requested size. Both
            // run before caching, which matches what ramCacheKey includes.
            bitmap = ImgLoader.Decoder.scale(BitmapFactory.decodeStream(in), width, height);
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[ImgLoader|load]==> cannot load " + url + ": " + e);
            return null;
        }
        if (bitmap != null && transformBitmap != null) {
            bitmap = transformBitmap.transform(this, bitmap);
        }
        // The scaled and transformed bitmap is stored under the same key that load looks up.
        if (bitmap != null && !skipMemoryCache) {
            ImgLoader.getCache().put(ramCacheKey(), bitmap);
        }
        return bitmap;
    }

    private boolean isRemote() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private InputStream open() throws Exception {
        // Schemes are tried in order: asset, http(s), content or file, and anything else is opened
        // as a plain path.
        if (url.startsWith("android_asset://")) {
            return KGTools.getAppContext().getAssets().open(url.substring("android_asset://".length()));
        }
        if (isRemote()) {
            // Glide downloads and keeps the file in its disk cache; this runs on a worker thread.
            return new FileInputStream(Glide.with(KGTools.getAppContext()).asFile().load(url).submit().get());
        }
        if (url.startsWith("content://") || url.startsWith("file://")) {
            return KGTools.getAppContext().getContentResolver().openInputStream(Uri.parse(url));
        }
        return new FileInputStream(url);
    }

    private File localFile() {
        if (url == null || url.startsWith("android_asset://") || url.startsWith("content://")) {
            return null;
        }
        return new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
    }

    private File download() {
        try (InputStream in = open()) {
            // Each call creates a new, uniquely named temp file in the app cache directory.
            File file = File.createTempFile("kg_img_", ".img", KGTools.getAppContext().getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies in 8192-byte chunks until the stream reports its end.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[ImgLoader|asFile]==> cannot download " + url + ": " + e);
            return null;
        }
    }
}
