package com.melvitra.support.dispatcher;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads the V2 dispatch: the dispatch object in an envelope's "detail", or, for
 * {@link DispatchApiResponse}, the whole envelope.
 */
final class MelvitraApi2Deserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (typeOfT == DispatchApiResponse.class) {
            return MelvitraApiDeserializer.dispatchApiResponse(json, "detail");
        }
        return new DispatchApiModel(MelvitraApiDeserializer.serverUrl(json));
    }
}
