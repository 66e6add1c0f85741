package com.melvitra.support.webservices.v2;

import java.util.List;

/**
 * A response that carries one page of a list.
 */
public interface ListResponse<T> {

    List<T> list();

    int size();

    int limit();

    int offset();
}
