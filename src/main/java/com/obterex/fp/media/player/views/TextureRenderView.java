/*
 * Base view that owns a CustomTextureView and passes its Surface to the player through
 * SurfaceListener events. A new surface is stored and handed to setDisplay, with the pause cover
 * shown first when a texture view exists. When the surface is destroyed, the player is detached
 * before the surface is released, and each frame update releases the cover. Subclasses supply the
 * cover and display handling. They must set mTextureViewContainer and mRotate before calling
 * addTextureView.
 */
package com.obterex.fp.media.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obterex.fp.media.player.interfaces.SurfaceListener;
import com.obterex.fp.media.player.utils.MeasureHelper;
import com.obterex.fp.media.player.utils.VideoType;

public abstract class TextureRenderView extends FrameLayout implements SurfaceListener, MeasureHelper.MeasureFormVideoParamsListener {

    /**
     * The surface most recently handed to the player through setDisplay.
     */
    protected Surface mSurface;

    protected CustomTextureView mTextureView;

    protected ViewGroup mTextureViewContainer;

    protected int mRotate;

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        pauseLogic(surface, mTextureView != null);
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        //First set null to the player to release the surface
        setDisplay(null);
        //then release the surface
        releaseSurface(surface);
        return true;
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        // Runs on every frame update, so the cover is dropped once frames arrive.
        releasePauseCover();
    }

    protected void pauseLogic(Surface surface, boolean show) {
        mSurface = surface;
        if (show) {
            showPauseCover();
        }
        setDisplay(mSurface);
    }

    protected void addTextureView() {
        // This view is passed twice, once as surface listener and once as measure-params listener.
        mTextureView = CustomTextureView.addTextureView(getContext(), mTextureViewContainer, mRotate, this, this);
    }

    protected int getTextureParams() {
        // Show type 0 fills the parent; any other value wraps the content.
        boolean isWrapContent = VideoType.getShowType() != 0;
        return isWrapContent ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT;
    }

    protected void changeTextureViewShowType() {
        // Does nothing before addTextureView; width and height always get the same value.
        if (mTextureView != null) {
            int params = getTextureParams();
            ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
            layoutParams.width = params;
            layoutParams.height = params;
            mTextureView.setLayoutParams(layoutParams);
        }
    }

    /**
     * show the pause cover
     */
    protected abstract void showPauseCover();

    /**
     * release the pause cover
     */
    protected abstract void releasePauseCover();

    /**
     * release surface
     */
    protected abstract void releaseSurface(Surface surface);

    /**
     * hand the surface to the player
     */
    protected abstract void setDisplay(Surface surface);
}
