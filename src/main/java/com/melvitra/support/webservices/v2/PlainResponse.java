package com.melvitra.support.webservices.v2;

/**
 * A response that carries only its status.
 */
public interface PlainResponse {
}
