// Stand-in for Google Play services' LocationSettingsStatusCodes (play-services-location): the code
// the app checks, the same as Play services' common RESOLUTION_REQUIRED.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes {

    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;

    private LocationSettingsStatusCodes() {
    }
}
