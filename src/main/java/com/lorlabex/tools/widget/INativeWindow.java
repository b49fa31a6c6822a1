/*
 * Something shown as a window that can be asked to close itself.
 */
package com.lorlabex.tools.widget;

public interface INativeWindow {

    void closeCurrentWindow();
}
