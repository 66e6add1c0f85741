/*
 * Declares the four lifecycle operations: register, update, check and unregister.
 */
package com.melvitra.customerportal;

public interface Registration {

    void register();
    void update();
    void check();
    void unregister();
}
