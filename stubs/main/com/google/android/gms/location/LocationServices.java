// Stand-in for Google Play services' LocationServices (play-services-location), which needs Google
// Play services on the device: hands out the settings client that answers from this device.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
