package com.melvitra.support.dispatcher;

/**
 * Turns on the dispatcher's logging.
 */
final class DebugMode {
    static boolean enabled = false;

    private DebugMode() {
        // prevent instances
    }
}
