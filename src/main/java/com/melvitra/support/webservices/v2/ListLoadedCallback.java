package com.melvitra.support.webservices.v2;

import java.util.List;

/**
 * Listener for a response that carries one page of a list.
 */
public interface ListLoadedCallback<T> {

    void onList(List<T> list, ListResponseInfo responseInfo);

    interface ListResponseInfo {
        int size();

        int limit();

        int offset();

        int pageIndex();

        int pageSize();

        int overallSize();

        int httpStatusCode();

        int melvitraStatusCode();

        String errorMessage();

        boolean isSuccessful();

        boolean failed();
    }
}
