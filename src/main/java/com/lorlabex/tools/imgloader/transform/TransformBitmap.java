package com.lorlabex.tools.imgloader.transform;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

public abstract class TransformBitmap {

    public abstract Bitmap transform(Request request, Bitmap bitmap);

    /**
     * Part of the memory-cache key; by default the class name.
     */
    public String getKey(Request request) {
        return getClass().getName();
    }
}
