package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

/**
 * What a host of one of the module's web pages hands to the page's view; the dialogs only pass it on.
 */
public interface WebViewInfoInterface {
}
