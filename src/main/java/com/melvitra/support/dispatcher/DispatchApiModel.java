package com.melvitra.support.dispatcher;

import com.melvitra.support.webservices.ApiModel;

/**
 * The dispatch in a V2 envelope's detail, read by {@link MelvitraApi2Deserializer}.
 */
final class DispatchApiModel extends ApiModel implements Dispatch {

    private final String serverUrl;

    DispatchApiModel(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public String serverUrl() {
        return serverUrl;
    }
}
