/*
 * The Gson target for an animated sticker pack, picked by CheckTypeDeserializer when the JSON
 * holds dynamic_resources; each entry carries a webp URL, an apng URL and a name.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;

import java.util.List;

/**
 * A sticker pack of animated stickers (webp and apng).
 */
public class DynamicStickerBean implements TypeInterface {
    /**
     * Field names match the JSON keys directly, so renaming one stops Gson from reading it.
     */
    private List<DynamicResourcesBean> dynamic_resources;

    public List<DynamicResourcesBean> getDynamic_resources() {
        return dynamic_resources;
    }

    public static class DynamicResourcesBean {
        private String url_webp;
        private String url_apng;
        private BaseLanguageBean name;

        public String getUrl_webp() {
            return url_webp;
        }

        public String getUrl_apng() {
            return url_apng;
        }

        public BaseLanguageBean getName() {
            return name;
        }
    }
}
