package com.melvitra.support.dispatcher;

/**
 * A server's system info.
 */
interface System {

    String title();

    String version();

    String build();
}
