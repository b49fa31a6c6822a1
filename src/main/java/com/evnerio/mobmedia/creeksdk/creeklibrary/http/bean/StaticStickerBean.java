/*
 * Holds a still-image sticker pack as a list of resources, each an image address with a
 * BaseLanguageBean name; it implements TypeInterface so it can stand where that type is expected.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;

import java.util.List;

/**
 * A sticker pack of still images.
 */
public class StaticStickerBean implements TypeInterface {
    /**
     * Has no initializer, so it is null until something fills it.
     */
    private List<StaticResourcesBean> static_resources;

    public List<StaticResourcesBean> getStatic_resources() {
        return static_resources;
    }

    public static class StaticResourcesBean {
        private String url;
        private BaseLanguageBean name;

        public String getUrl() {
            return url;
        }

        public BaseLanguageBean getName() {
            return name;
        }
    }
}
