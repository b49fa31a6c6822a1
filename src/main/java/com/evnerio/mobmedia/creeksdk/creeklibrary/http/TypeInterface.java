package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

/**
 * A sticker pack's content: dynamic (webp/apng) or static images.
 */
public interface TypeInterface {
}
