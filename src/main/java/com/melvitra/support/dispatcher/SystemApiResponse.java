package com.melvitra.support.dispatcher;

import com.melvitra.support.webservices.ApiResponse;

/**
 * A server's V1 system envelope: the status fields with title, version and build.
 */
class SystemApiResponse extends ApiResponse implements System {

    private String title;
    private String version;
    private String build;

    @Override
    public String title() {
        return title;
    }

    @Override
    public String version() {
        return version;
    }

    @Override
    public String build() {
        return build;
    }
}
