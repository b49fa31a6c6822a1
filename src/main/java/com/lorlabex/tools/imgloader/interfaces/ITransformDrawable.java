package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.imgloader.Request;

public interface ITransformDrawable {

    Drawable transform(Request request, Bitmap bitmap);

    /**
     * Part of the memory-cache key, so differently transformed images are kept apart.
     */
    String getKey(Request request);
}
