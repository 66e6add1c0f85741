package com.melvitra.support.webservices.v2;

/**
 * Listener for a response that carries one item.
 */
public interface DetailLoadedCallback<T> {

    void onItem(T item, DetailResponseInfo responseInfo);

    interface DetailResponseInfo {
        int httpStatusCode();

        int melvitraStatusCode();

        String errorMessage();

        boolean isSuccessful();

        boolean failed();
    }
}
