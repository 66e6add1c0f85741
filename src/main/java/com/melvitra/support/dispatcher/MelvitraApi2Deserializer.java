package com.melvitra.support.dispatcher;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads the V2 dispatch: the dispatch object in an envelope's "detail".
 */
final class MelvitraApi2Deserializer implements JsonDeserializer<DispatchApiModel> {

    @Override
    public DispatchApiModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new DispatchApiModel(MelvitraApiDeserializer.serverUrl(json));
    }
}
