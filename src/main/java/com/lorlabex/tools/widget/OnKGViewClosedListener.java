/*
 * Declares one callback, onClosed, which receives the KGViewGroup it concerns.
 */
package com.lorlabex.tools.widget;

public interface OnKGViewClosedListener {

    void onClosed(KGViewGroup view);
}
