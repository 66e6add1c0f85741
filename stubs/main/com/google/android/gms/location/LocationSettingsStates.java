// Stand-in for Google Play services' LocationSettingsStates (play-services-location): whether this
// device has Bluetooth LE and GPS, and whether they are on.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    private final boolean blePresent;
    private final boolean bleUsable;
    private final boolean gpsPresent;
    private final boolean gpsUsable;

    LocationSettingsStates(boolean blePresent, boolean bleUsable, boolean gpsPresent, boolean gpsUsable) {
        this.blePresent = blePresent;
        this.bleUsable = bleUsable;
        this.gpsPresent = gpsPresent;
        this.gpsUsable = gpsUsable;
    }

    public boolean isBlePresent() {
        return blePresent;
    }

    public boolean isBleUsable() {
        return bleUsable;
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }
}
