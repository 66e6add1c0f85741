package com.melvitra.support.webservices.v2.domain;

/**
 * What a listener gets for each model a response carries; the models implement it.
 */
public interface Item {
}
