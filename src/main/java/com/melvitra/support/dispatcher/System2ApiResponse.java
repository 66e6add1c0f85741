package com.melvitra.support.dispatcher;

/**
 * A server's V2 system envelope: title, version and build beside the V2 status and message
 * fields, which {@link com.melvitra.support.webservices.ApiResponse} reads as well.
 */
final class System2ApiResponse extends SystemApiResponse {
}
