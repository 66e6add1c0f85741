/*
 * Robolectric checks of MainActivity: bottom-tab switching with the status bar appearance each tab
 * sets, back handling, the home screen's shortcuts, and the app-rate dialog that appears on the
 * fifteenth start and what each of its three buttons does. Each check builds a full activity with
 * start() and idles the main looper after its actions, so posted work has run before the
 * assertions.
 */
package at.valvanix.amliebstenimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.feature.backs.DashboardFragment;
import at.valvanix.amliebstenimmer.feature.home.HomeFragment;
import at.valvanix.amliebstenimmer.feature.more.MoreFragment;
import at.valvanix.amliebstenimmer.feature.shop.ShopFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void installPicassoProvider() {
        // Android starts the manifest's content providers before the app; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Creates, starts and resumes MainActivity, then runs everything queued on the main looper so
     * the first screen is in place.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The fragment now in R.id.container, the view the assertions read to tell which screen is
     * showing.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * True when the window asks for a light status bar, that is, dark status-bar icons.
     */
    private static boolean lightStatusBar(MainActivity activity) {
        return WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .isAppearanceLightStatusBars();
    }

    /**
     * Selects a tab as a user tap would, through the bottom navigation view, then idles so the
     * tab's screen has been shown.
     */
    private static void select(MainActivity activity, int item) {
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchAndBackReturnsHomeThenLeaves() {
        MainActivity activity = start();
        // The app opens on Home, which asks for a light status bar; Dashboard then turns it off
        // and Shop turns it back on.
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(lightStatusBar(activity));

        select(activity, R.id.action_backs);
        assertTrue(shown(activity) instanceof DashboardFragment);
        assertFalse(lightStatusBar(activity));
        select(activity, R.id.action_shop);
        assertTrue(shown(activity) instanceof ShopFragment);
        assertTrue(lightStatusBar(activity));
        select(activity, R.id.action_settings);
        assertTrue(shown(activity) instanceof MoreFragment);

        // From a non-home tab, back returns to Home and keeps the activity; back again on Home
        // finishes it at once, with no idle needed.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeLeadsToTheOvenTheShopAndTheFaq() {
        MainActivity activity = start();
        activity.findViewById(R.id.action_my_oven).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof DashboardFragment);

        select(activity, R.id.action_home);
        activity.findViewById(R.id.action_order_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ShopFragment);

        select(activity, R.id.action_home);
        activity.findViewById(R.id.container_my_shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ShopFragment);

        select(activity, R.id.action_home);
        activity.findViewById(R.id.action_faq).performClick();
        // The FAQ click is checked without idling: the click itself must start an activity whose
        // data is the FAQ link string.
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.more_faq_link), faq.getDataString());
    }

    /**
     * Fourteen calls to showAppRateDialogNecessary must each answer false; the start() that
     * follows must then show the rate dialog with its title, and the helper returns that dialog.
     */
    private AlertDialog rateDialogOnThe15thStart() {
        PreferenceStorageUtil storage = ReschApplication.get().preferenceStorage();
        for (int i = 0; i < 14; i++) {
            assertFalse(storage.showAppRateDialogNecessary());
        }
        start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shadowOf(dialog).getTitle().toString(), ReschApplication.get().getString(R.string.rate_dialog_title));
        return dialog;
    }

    @Test
    public void theRateDialogComesOnThe15thStartAndItsButtonsBehave() {
        AlertDialog dialog = rateDialogOnThe15thStart();
        // The neutral button closes the dialog without ending the prompting, so the helper's
        // fourteen-false-then-dialog cycle passes a second time.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // later: asked again on the next 15th start, and rating opens the store
        dialog = rateDialogOnThe15thStart();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store intent is recorded on the application's shadow, not the activity's, and must
        // carry this app's market details URI.
        Intent store = shadowOf(ReschApplication.get()).getNextStartedActivity();
        assertEquals("market://details?id=at.valvanix.amliebstenimmer", store.getDataString());
        // After rating, thirty further checks must all answer false.
        for (int i = 0; i < 30; i++) {
            assertFalse(ReschApplication.get().preferenceStorage().showAppRateDialogNecessary());
        }
    }

    @Test
    public void declineEndsTheRateDialog() {
        AlertDialog dialog = rateDialogOnThe15thStart();
        // Declining closes the dialog, and the thirty checks that follow must all answer false.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 30; i++) {
            assertFalse(ReschApplication.get().preferenceStorage().showAppRateDialogNecessary());
        }
    }
}
