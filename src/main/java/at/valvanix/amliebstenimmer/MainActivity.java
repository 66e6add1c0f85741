/*
 * Hosts the app's four main tabs behind a bottom navigation bar and swaps the matching fragment
 * into R.id.container. Selecting a tab runs listener, which recolors the status bar and asks the
 * application navigator to show a fragment created lazily by one of the get…Fragment methods and
 * then reused. onCreate picks the starting tab from intent extras and may offer the app-rate
 * dialog. onBackPressed works from the selected tab and fragment visibility to decide whether to
 * step back in the shop web view, jump to home, or use default handling. goToDashboard and
 * goToShop let other code switch tabs through the same listener.
 */
package at.valvanix.amliebstenimmer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.feature.backs.DashboardFragment;
import at.valvanix.amliebstenimmer.feature.baking.BakingFragment;
import at.valvanix.amliebstenimmer.feature.home.HomeFragment;
import at.valvanix.amliebstenimmer.feature.more.MoreFragment;
import at.valvanix.amliebstenimmer.feature.shop.ShopFragment;
import at.valvanix.amliebstenimmer.services.BakingService;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvitra.support.application.CoreActivity;

public final class MainActivity extends CoreActivity {

    /**
     * Only the presence of this extra is checked; its value is ignored.
     */
    public static final String KEY_SHOW_OVEN = "key_showOven";
    private static final String TAG = "MainActivity";
    /**
     * Null until ButterKnife.bind in onCreate, which fills it through MainActivity_ViewBinding.
     */
    @BindView(R.id.navigation) protected BottomNavigationView bottomNavigationView;
    /**
     * Each fragment is created on the first call to its getter and kept for later tab switches.
     */
    private HomeFragment homeFragment;
    private DashboardFragment dashboardFragment;
    private ShopFragment shopFragment;
    private MoreFragment moreFragment;

    /**
     * Tapping the tab that is already selected returns true without showing anything again, so the
     * current fragment keeps its state, such as the shop web view's page. For a switch, the status
     * bar is set for the new tab before its fragment is shown; returning false for an unknown ID
     * tells the bar not to select that item.
     */
    NavigationBarView.OnItemSelectedListener listener =
            item -> {
                if (item.getItemId() == bottomNavigationView.getSelectedItemId()) {
                    return true;
                }
                switch (item.getItemId()) {
                    case R.id.action_backs:
                        updateStatusBarForSelectedFragment(R.id.action_backs);
                        ReschApplication.get().navigator().showFragment(getDashboardFragment(), R.id.container, false, false);
                        return true;
                    case R.id.action_shop:
                        updateStatusBarForSelectedFragment(R.id.action_shop);
                        ReschApplication.get().navigator().showFragment(getShopFragment(), R.id.container, false, false);
                        return true;
                    case R.id.action_settings:
                        updateStatusBarForSelectedFragment(R.id.action_settings);
                        ReschApplication.get().navigator().showFragment(getMoreFragment(), R.id.container, false, false);
                        return true;
                    case R.id.action_home:
                        updateStatusBarForSelectedFragment(R.id.action_home);
                        ReschApplication.get().navigator().showFragment(getHomeFragment(), R.id.container, false, false);
                        return true;
                    default:
                        return false;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "[onCreate]");
        // Order matters: edge-to-edge comes before the layout, ButterKnife.bind must follow
        // setContentView so R.id.navigation can be found, and the listener must be set before
        // setSelectedItemId so that selection shows a fragment.
        super.onCreate(savedInstanceState);
        
        // Enable edge-to-edge
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        
        // Setup bottom navigation insets handling
        EdgeToEdgeHelper.handleBottomNavigationInsets(bottomNavigationView);

        bottomNavigationView.setOnItemSelectedListener(listener);
        // KEY_SHOW_OVEN wins when both extras are present; with neither, home is shown directly
        // without going through the listener.
        if (getIntent().hasExtra(KEY_SHOW_OVEN)) {
            bottomNavigationView.setSelectedItemId(R.id.action_backs);
        } else if (getIntent().hasExtra("openShop")) {
            // Set before selecting the tab so that getShopFragment in the listener returns this
            // instance carrying the extra instead of creating a plain one.
            shopFragment = ShopFragment.newInstance(getIntent().getStringExtra("openShop"));
            bottomNavigationView.setSelectedItemId(R.id.action_shop);
        } else {
            ReschApplication.get().navigator().showFragment(getHomeFragment(), R.id.container, false, false);
        }

        // Initial status bar setup
        updateStatusBarForSelectedFragment();

        // A new PreferenceStorageUtil is made for each check and each write.
        if (new PreferenceStorageUtil(this).showAppRateDialogNecessary()) {
            showAppRateDialog();
        }
    }

    /**
     * Updates the status bar based on the currently selected fragment.
     * Backs (Dashboard) uses a charcoal status bar,
     * other tabs use a powder blue status bar.
     */
    private void updateStatusBarForSelectedFragment() {
        updateStatusBarForSelectedFragment(bottomNavigationView.getSelectedItemId());
    }

    /**
     * Updates the status bar based on the given menu item ID.
     * @param selectedItemId The menu item ID to check against
     */
    private void updateStatusBarForSelectedFragment(int selectedItemId) {
        // Only the backs branch sets the navigation bar appearance; the others set just the status
        // bar.
        if (selectedItemId == R.id.action_backs) {
            // Backs tab: charcoal background
            EdgeToEdgeHelper.setStatusBarColor(this, R.color.charcoal, false);
            EdgeToEdgeHelper.setNavigationBarAppearance(this, true);
        } else {
            // Other tabs: powder blue background
            EdgeToEdgeHelper.setStatusBarColor(this, R.color.powderBlue, true);
        }
    }

    private void showAppRateDialog() {
        // Positive opens the store and marks the rating done, negative only marks it done, and
        // neutral has no listener, so it closes the dialog without recording anything.
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(getString(R.string.rate_dialog_message, getString(R.string.app_name)))
                .setPositiveButton(R.string.rate_dialog_positive, (dialog, which) -> {
                    ReschApplication.get().navigator().openStore();
                    new PreferenceStorageUtil(this).setAppRateDone();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.rate_dialog_negative, (dialog, which) -> {
                    new PreferenceStorageUtil(this).setAppRateDone();
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.rate_dialog_neutral, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // These log lines go to Crashlytics before the decision below; calling
        // getDashboardFragment here creates the dashboard if it does not exist yet.
        FirebaseCrashlytics.getInstance().log("Selected Item is home? "   + Boolean.toString(bottomNavigationView.getSelectedItemId() == R.id.action_home));
        FirebaseCrashlytics.getInstance().log("Selected Item is dashboard? "   + Boolean.toString(bottomNavigationView.getSelectedItemId() == R.id.action_backs));
        FirebaseCrashlytics.getInstance().log("Selected Item is shop? "   + Boolean.toString(bottomNavigationView.getSelectedItemId() == R.id.action_shop));
        FirebaseCrashlytics.getInstance().log("Selected Item is more? "   + Boolean.toString(bottomNavigationView.getSelectedItemId() == R.id.action_settings));

        FirebaseCrashlytics.getInstance().log("Dashboard visible? "   + Boolean.toString(getDashboardFragment().isVisible()));
        FirebaseCrashlytics.getInstance().log("Dashboard added? "   + Boolean.toString(getDashboardFragment().isAdded()));

        // On the backs tab with the dashboard hidden, for example under the baking fragment from
        // goToDashboard, the default back handling runs.
        if(bottomNavigationView.getSelectedItemId() == R.id.action_backs && !getDashboardFragment().isVisible()) {
            super.onBackPressed();
            return;
        }

        // In the shop, back first walks the web view history. With no history left it goes home
        // only if the dashboard was never added; otherwise the press is used up and nothing
        // changes.
        if(bottomNavigationView.getSelectedItemId() == R.id.action_shop && getShopFragment().isVisible()) {
            if(getShopFragment().shopWebview.canGoBack()) {
                getShopFragment().shopWebview.goBack();
            } else if(!getDashboardFragment().isAdded()) {
                bottomNavigationView.setSelectedItemId(R.id.action_home);
            }
            return;
        }

        // Any other tab returns to home; only a press on home reaches the default handling.
        if (bottomNavigationView.getSelectedItemId() != R.id.action_home) {
            bottomNavigationView.setSelectedItemId(R.id.action_home);
        } else {
            super.onBackPressed();
        }
    }

    private Fragment getHomeFragment() {
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
        }
        return homeFragment;
    }
    private DashboardFragment getDashboardFragment() {
        if (dashboardFragment == null) {
            dashboardFragment = DashboardFragment.newInstance();
        }
        return dashboardFragment;
    }
    private ShopFragment getShopFragment() {
        if (shopFragment == null) {
            shopFragment = ShopFragment.newInstance();
        }
        return shopFragment;
    }
    private MoreFragment getMoreFragment() {
        if (moreFragment == null) {
            moreFragment = MoreFragment.newInstance();
        }
        return moreFragment;
    }

    /**
     * Selecting the tab runs the listener, which shows the dashboard. After that, with showBaking
     * set and offline, the baking fragment is shown on top of it.
     */
    public void goToDashboard(boolean showBaking) {
        // Runs the listener, which shows the dashboard unless backs was already selected. The
        // baking fragment is then shown only when showBaking is true and BakingService reports
        // offline.
        bottomNavigationView.setSelectedItemId(R.id.action_backs);

        if(showBaking && BakingService.isOffline()) {
            ReschApplication.get().navigator().showFragment(BakingFragment.newInstance(null), R.id.container, true, false);
        }
    }

    public void goToShop() {
        // Runs the listener, which reuses the cached shop fragment.
        bottomNavigationView.setSelectedItemId(R.id.action_shop);
    }
}
