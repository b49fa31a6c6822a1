/*
 * Turns a loaded bitmap into a nine-patch drawable for the image loader, optionally rescaling it
 * first. Subclasses supply the stretch divisions for a given width and height. transform calls
 * them with the final pixel size and passes the bitmap and divisions to the loader's decoder.
 * getKey puts the scale into the transform's key.
 */
package com.lorlabex.tools.imgloader.transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;

public abstract class TransformTo9Patch implements ITransformDrawable {

    private final float scale;

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    /**
     * Called with the width of the bitmap that is actually turned into a nine-patch, which is the
     * scaled width when scaling applies.
     */
    public abstract int[] getDivX(int width);

    public abstract int[] getDivY(int height);

    @Override
    public Drawable transform(Request request, Bitmap bitmap) {
        Drawable drawable = null;
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && !bitmap.isRecycled()) {
            try {
                // Scaling is skipped when the scale is within 0.05 of 1. For example, 1.03 uses
                // the bitmap as is, while 2.0 turns a 100x40 bitmap into 200x80 and the divisions
                // are computed for 200 and 80.
                if (Math.abs(scale - 1.0F) > 0.05D) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    int[] divX = getDivX(tmp.getWidth());
                    int[] divY = getDivY(tmp.getHeight());
                    drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), tmp, divX, divY, null);
                    boolean isMemoryCache = ImgLoader.getCache().getFromMemoryCache(request.ramCacheKey()) != null;
                    // The source is recycled only when the memory cache holds nothing under this
                    // request's RAM key, so a cached bitmap is left usable.
                    if (!bitmap.isRecycled() && !isMemoryCache) bitmap.recycle();
                } else {
                    int[] divX = getDivX(bitmap.getWidth());
                    int[] divY = getDivY(bitmap.getHeight());
                    drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), bitmap, divX, divY, null);
                }
            } catch (Throwable throwable) {
                // Any failure is only logged, and transform returns null.
                throwable.printStackTrace();
            }
        }
        return drawable;
    }

    @Override
    public String getKey(Request request) {
        // Transforms with different scales get different keys.
        return "transform2drawable&scale=" + scale;
    }
}
