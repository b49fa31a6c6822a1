/*
 * A Gson deserializer that picks the concrete sticker pack class from the key the JSON object
 * holds, then lets the context parse the same JSON as that class.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.DynamicStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StaticStickerBean;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a sticker pack's content as the kind its keys name: "dynamic_resources" (animated) or
 * "static_resources" (still images).
 */
public class CheckTypeDeserializer implements JsonDeserializer<TypeInterface> {

    @Override
    public TypeInterface deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The dynamic key is checked first, so an object holding both keys is read as animated.
        if (json.isJsonObject() && json.getAsJsonObject().has("dynamic_resources")) {
            return context.deserialize(json, DynamicStickerBean.class);
        }
        if (json.isJsonObject() && json.getAsJsonObject().has("static_resources")) {
            return context.deserialize(json, StaticStickerBean.class);
        }
        // Anything else, non-objects included, stops the parse with this exception.
        throw new JsonParseException("unknown sticker pack content: " + json);
    }
}
