package com.melvitra.support.dispatcher;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads the V1 dispatch envelope: its status fields, and the server URL of the dispatch under
 * "detailresponse".
 */
final class MelvitraApiDeserializer implements JsonDeserializer<DispatchApiResponse> {

    @Override
    public DispatchApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        DispatchApiResponse response = new Gson().fromJson(json, DispatchApiResponse.class);
        response.serverUrl = serverUrl(json.getAsJsonObject().get("detailresponse"));
        return response;
    }

    /**
     * The "serverurl" of a dispatch object, null when either is missing.
     */
    static String serverUrl(JsonElement dispatch) {
        JsonElement serverUrl = dispatch != null && dispatch.isJsonObject() ? dispatch.getAsJsonObject().get("serverurl") : null;
        return serverUrl == null || serverUrl.isJsonNull() ? null : serverUrl.getAsString();
    }
}
