package com.lorlabex.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class KGCompressUtil {

    /**
     * Re-encodes the image as JPEG, lowering the quality until it fits in maxBytes (or quality 10),
     * and writes it to a new file in the app cache.
     */
    public static File compressQuality(InputStream in, long maxBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality >= 10);
        bitmap.recycle();
        File file = File.createTempFile("kg_compress_", ".jpg", KGTools.getAppContext().getCacheDir());
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }
}
