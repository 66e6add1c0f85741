// Stand-in for Google Play services' location SettingsClient (play-services-location), which needs
// Google Play services on the device. It answers from this device's own Bluetooth and location
// state: a request for high accuracy needs the GPS provider on, else the check fails with a
// resolution that opens the system's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        final BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
        final BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        final LocationManager locationManager = context.getSystemService(LocationManager.class);

        final boolean blePresent = adapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        final boolean gpsPresent = locationManager != null
                && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        final boolean gpsUsable = gpsPresent && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final LocationSettingsStates states = new LocationSettingsStates(blePresent,
                blePresent && adapter.isEnabled(), gpsPresent, gpsUsable);

        for (LocationRequest locationRequest : request.requests) {
            if (locationRequest.getPriority() == Priority.PRIORITY_HIGH_ACCURACY && !gpsUsable) {
                final PendingIntent settings = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(new Status(
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location is off", settings)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse(states));
    }
}
