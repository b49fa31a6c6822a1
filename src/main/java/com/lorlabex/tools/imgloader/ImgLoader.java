package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.content.res.Resources;
import android.util.LruCache;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The image loader of the KG modules. A url is "android_asset://<path>", an http(s) address, a
 * content:// or file:// uri, or a file path. Local images are decoded at once; downloads (OkHttp)
 * run in the background and land on the main thread. A missing image leaves the view as it is.
 */
public final class ImgLoader {

    private static final Decoder DECODER = new Decoder();
    private static final Cache CACHE = new Cache();

    public static Request load(String url) {
        return new Request(url);
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static Cache getCache() {
        return CACHE;
    }

    public static final class Cache {

        private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
                (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        public Object getFromMemoryCache(String key) {
            return key == null ? null : memory.get(key);
        }

        void put(String key, Bitmap bitmap) {
            memory.put(key, bitmap);
        }
    }

    public static final class Decoder {

        /**
         * An asset decoded and scaled to w x h (a size of 0 or less keeps that side's own size);
         * null when it is missing.
         */
        public Bitmap decodeFromAssets(String assetPath, BitmapFactory.Options options, int w, int h) {
            try (InputStream in = KGTools.getAppContext().getAssets().open(assetPath)) {
                return scale(BitmapFactory.decodeStream(in, null, options), w, h);
            } catch (Exception e) {
                KGLog.w("[sdk-log-tools]", "[ImgLoader|decodeFromAssets]==> no image: " + assetPath);
                return null;
            }
        }

        /**
         * A nine-patch over the bitmap that stretches between each pair of x and y divisions.
         */
        public Drawable to9Patch(Resources res, Bitmap bitmap, int[] divX, int[] divY, Rect padding) {
            Rect pad = padding == null ? new Rect() : padding;
            ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (divX.length + divY.length + 9)).order(ByteOrder.nativeOrder());
            chunk.put((byte) 1).put((byte) divX.length).put((byte) divY.length).put((byte) 9);
            chunk.putInt(0).putInt(0);
            chunk.putInt(pad.left).putInt(pad.right).putInt(pad.top).putInt(pad.bottom);
            chunk.putInt(0);
            for (int x : divX) {
                chunk.putInt(x);
            }
            for (int y : divY) {
                chunk.putInt(y);
            }
            for (int i = 0; i < 9; i++) {
                chunk.putInt(1); // NO_COLOR: every region is drawn from the bitmap
            }
            return new NinePatchDrawable(res, bitmap, chunk.array(), pad, null);
        }

        static Bitmap scale(Bitmap bitmap, int w, int h) {
            if (bitmap == null || (w <= 0 && h <= 0) || (bitmap.getWidth() == w && bitmap.getHeight() == h)) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, w > 0 ? w : bitmap.getWidth(), h > 0 ? h : bitmap.getHeight(), true);
        }
    }
}
