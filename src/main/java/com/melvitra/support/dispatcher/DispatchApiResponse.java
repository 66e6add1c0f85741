package com.melvitra.support.dispatcher;

import com.melvitra.support.webservices.ApiResponse;

/**
 * The V1 dispatch envelope, read by {@link MelvitraApiDeserializer}.
 */
final class DispatchApiResponse extends ApiResponse implements Dispatch {

    transient String serverUrl;

    @Override
    public String serverUrl() {
        return serverUrl;
    }
}
