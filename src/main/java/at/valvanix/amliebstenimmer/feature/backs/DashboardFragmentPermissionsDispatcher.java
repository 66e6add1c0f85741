/*
 * Runs oven searches on the fragment only once the needed runtime permissions are held. Each
 * search variant has its own request code and permission array. A check either calls the search
 * directly or asks the fragment to request the missing permissions. The system then delivers the
 * answer to the fragment, whose onRequestPermissionsResult hands it back here to start the search
 * or show the matching denial dialog.
 */
package at.valvanix.amliebstenimmer.feature.backs;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class DashboardFragmentPermissionsDispatcher {
    private static final int REQUEST_SEARCHFOROVENS = 0;

    private static final String[] PERMISSION_SEARCHFOROVENS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_SEARCHFOROVENSSDK31 = 1;

    private static final String[] PERMISSION_SEARCHFOROVENSSDK31 = new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};

    private DashboardFragmentPermissionsDispatcher() {
    }

    static void searchForOvensWithPermissionCheck(DashboardFragment target) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_SEARCHFOROVENS)) {
            target.searchForOvens();
        } else {
            // Requesting through the fragment routes the answer to the fragment's
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_SEARCHFOROVENS, REQUEST_SEARCHFOROVENS);
        }
    }

    static void searchForOvensSdk31WithPermissionCheck(DashboardFragment target) {
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_SEARCHFOROVENSSDK31)) {
            target.searchForOvensSdk31();
        } else {
            target.requestPermissions(PERMISSION_SEARCHFOROVENSSDK31, REQUEST_SEARCHFOROVENSSDK31);
        }
    }

    static void onRequestPermissionsResult(DashboardFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SEARCHFOROVENS:
                // Every entry in grantResults must be granted; a single denial, even of coarse
                // location alone, leads to the denial dialog.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.searchForOvens();
                } else {
                    target.locationPermissionDenied();
                }
                break;
            case REQUEST_SEARCHFOROVENSSDK31:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.searchForOvensSdk31();
                } else {
                    target.locationPermissionDeniedSdk31();
                }
                break;
            // Request codes other than 0 and 1 are ignored.
            default:
                break;
        }
    }
}
