// Stand-in for Google Play services' LocationRequest (play-services-location), which needs Google
// Play services on the device: only the members the app calls. It holds the priority that the
// settings check reads; intervals matter only to location updates, which the app never asks for.
package com.google.android.gms.location;

public class LocationRequest {

    private int priority = Priority.PRIORITY_HIGH_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    int getPriority() {
        return priority;
    }
}
