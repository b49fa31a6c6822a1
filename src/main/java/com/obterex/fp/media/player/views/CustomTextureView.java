/*
 * Creates the video's TextureView in a container and passes its SurfaceTexture events to a
 * SurfaceListener, wrapping the texture in a Surface once it becomes available. The factory clears
 * the container, makes the view its own texture listener, applies the rotation and adds the view
 * at full size. Later callbacks hand over that same Surface object.
 */
package com.obterex.fp.media.player.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obterex.fp.media.player.interfaces.SurfaceListener;
import com.obterex.fp.media.player.utils.MeasureHelper;

/**
 * The TextureView the video is drawn on. It hands its surface's events to a SurfaceListener.
 */
public class CustomTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Only addTextureView sets this, and it must be set before the texture becomes available.
     */
    private SurfaceListener mSurfaceListener;

    /**
     * Created in onSurfaceTextureAvailable and handed to each later callback, the destroy callback
     * included.
     */
    private Surface mSurface;

    public CustomTextureView(Context context) {
        super(context);
    }

    /**
     * Puts a new texture view, turned by rotate degrees, in place of the container's children.
     */
    public static CustomTextureView addTextureView(Context context, ViewGroup textureViewContainer, int rotate,
            SurfaceListener surfaceListener, MeasureHelper.MeasureFormVideoParamsListener videoParamsListener) {
        // Any earlier texture view is removed, so the container holds just the new one.
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        CustomTextureView textureView = new CustomTextureView(context);
        textureView.mSurfaceListener = surfaceListener;
        // The view listens to its own texture so that each SurfaceTexture event can be turned into
        // a Surface event.
        textureView.setSurfaceTextureListener(textureView);
        textureView.setRotation(rotate);
        textureViewContainer.addView(textureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return textureView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mSurfaceListener.onSurfaceAvailable(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurfaceListener.onSurfaceSizeChanged(mSurface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The listener's answer is passed back to TextureView: true lets the system release the
        // SurfaceTexture, false leaves releasing it to the listener.
        return mSurfaceListener.onSurfaceDestroyed(mSurface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        mSurfaceListener.onSurfaceUpdated(mSurface);
    }
}
