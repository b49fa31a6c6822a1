/*
 * Callbacks for a Surface's lifecycle: available, resized to a width and height, destroyed with a
 * boolean result, and updated.
 */
package com.obterex.fp.media.player.interfaces;

import android.view.Surface;

public interface SurfaceListener {
    public void onSurfaceAvailable(Surface surface);

    public void onSurfaceSizeChanged(Surface surface, int width, int height);

    public boolean onSurfaceDestroyed(Surface surface);

    public void onSurfaceUpdated(Surface surface);
}
