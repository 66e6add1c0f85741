package com.melvitra.support.dispatcher;

/**
 * A dispatch server's answer: the server a client is to use.
 */
interface Dispatch {

    String serverUrl();
}
