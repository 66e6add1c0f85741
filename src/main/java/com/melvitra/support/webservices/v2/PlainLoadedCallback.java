package com.melvitra.support.webservices.v2;

/**
 * Listener for a response that carries only its status.
 */
public interface PlainLoadedCallback {

    void onLoaded(PlainResponseInfo responseInfo);

    interface PlainResponseInfo {
        int httpStatusCode();

        int melvitraStatusCode();

        String errorMessage();

        boolean isSuccessful();

        boolean failed();
    }
}
