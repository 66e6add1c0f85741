/*
 * Robolectric tests of the launch screen's routing. Each test starts StartupActivity with an
 * optional push intent, lets launch wait until the activity has started its next screen and
 * finished, and checks which activity that next intent names. The shop version answered by
 * ShopTest.shopAt decides whether the version page comes first. The user token in preference
 * storage decides between the start and main screens, and the push action extra selects the web
 * page, the shop tab or the plain app. The shop field holds the backend for one test so that
 * stopShop can close it afterwards.
 */
package at.valvanix.amliebstenimmer.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.ShopTest;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.feature.shop.ShopFragment;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;
import at.valvanix.amliebstenimmer.feature.versioncheck.InsufficientMagentoVersionActivity;
import at.valvanix.amliebstenimmer.feature.webview.WebViewActivity;
import at.valvanix.amliebstenimmer.stubs.ShopBackendStub;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /**
     * Null until a test calls shopAt or ShopTest.shopAt, and tests that never do run without any
     * shop backend.
     */
    private ShopBackendStub shop;

    @After
    public void stopShop() throws Exception {
        // The null check covers tests such as aFailedVersionLookupGoesOn that never start a shop.
        if (shop != null) shop.close();
    }

    private void shopAt(String version) throws Exception {
        // The second argument is the upgrade link that the version page is expected to load, and
        // aShopBelowTheMinimumVersionOpensTheVersionPage asserts exactly this address.
        shop = ShopTest.shopAt(version, "http://127.0.0.1:38461/upgrade");
    }

    /** Starts the launcher with the given intent and waits until it opens the next screen. */
    static Intent launch(Intent intent) {
        // setup drives the activity through create, start and resume, so whatever it schedules
        // from those callbacks is already under way when polling starts.
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, intent).setup();
        Activity activity = controller.get();
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one seen on the successful
        // poll is kept here instead of being fetched a second time.
        ShopTest.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // After routing, the launcher must have finished itself rather than staying behind the
        // screen it opened.
        assertTrue(activity.isFinishing());
        return next[0];
    }

    @Test
    public void opensTheStartScreenLoggedOutAndTheMainScreenLoggedIn() throws Exception {
        shopAt("Magento/2.4 (Community)");
        // With no token saved, the launcher routes to the start screen, and this version string
        // passes the version check.
        assertEquals(StartActivity.class.getName(), launch(null).getComponent().getClassName());

        // Saving a token is enough for the second launch to count as logged in.
        ReschApplication.get().preferenceStorage().saveUserToken("token");
        assertEquals(MainActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void aShopBelowTheMinimumVersionOpensTheVersionPage() throws Exception {
        shopAt("Magento/2.3 (Community)");
        Intent next = launch(null);
        assertEquals(InsufficientMagentoVersionActivity.class.getName(), next.getComponent().getClassName());

        // The version page is built from the exact intent the launcher produced, so the upgrade
        // link it loads reaches it through that intent.
        InsufficientMagentoVersionActivity page = Robolectric.buildActivity(InsufficientMagentoVersionActivity.class, next).setup().get();
        assertEquals("http://127.0.0.1:38461/upgrade", shadowOf(page.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aVersionPageWithoutALinkClosesItself() throws Exception {
        // With a null upgrade link the version page is still chosen, but it is expected to finish
        // itself during setup.
        shop = ShopTest.shopAt("Magento/2.3 (Community)", null);
        Intent next = launch(null);
        assertEquals(InsufficientMagentoVersionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(InsufficientMagentoVersionActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void aFailedVersionLookupGoesOn() {
        // No shop is started here, so the version lookup fails, yet the launcher still moves on to
        // the logged-out start screen.
        assertEquals(StartActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    private static Intent push(String action, String link) {
        // Builds the intent that a push tap hands to the launcher: the action under the
        // notification action key and the target under link, which may be null.
        return new Intent().putExtra("com.melvitra.customerportal.notification.ACTION", action).putExtra("link", link);
    }

    @Test
    public void pushActionsOpenTheWebPageTheShopOrTheApp() throws Exception {
        shopAt("Magento/2.4 (Community)");
        // openWeb routes to WebViewActivity and passes the link on under the same extra name.
        Intent web = launch(push("openWeb", "http://127.0.0.1:38461/news/"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:38461/news/", web.getStringExtra("link"));

        Intent shopTab = launch(push("openShop", "http://127.0.0.1:38461/bread/"));
        assertEquals(MainActivity.class.getName(), shopTab.getComponent().getClassName());
        // openShop routes to MainActivity and carries the link under an extra named after the
        // action itself.
        assertEquals("http://127.0.0.1:38461/bread/", shopTab.getStringExtra("openShop"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shopTab).setup().get();
        // MainActivity turns that extra into a selected shop tab and hands the link to
        // ShopFragment as its link argument.
        assertEquals(R.id.action_shop, main.<BottomNavigationView>findViewById(R.id.navigation).getSelectedItemId());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("http://127.0.0.1:38461/bread/", ((ShopFragment) shown).requireArguments().getString("link"));

        // openApp ignores the link and falls back to normal routing, which without a token is the
        // start screen.
        assertEquals(StartActivity.class.getName(), launch(push("openApp", null)).getComponent().getClassName());
    }

    @Test
    public void anOpenWebPushWithoutALinkLeavesTheWebPageAtOnce() throws Exception {
        shopAt("Magento/2.4 (Community)");
        Intent web = launch(new Intent().putExtra("com.melvitra.customerportal.notification.ACTION", "openWeb"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Without a link extra, the web page finishes during setup.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, web).setup().get().isFinishing());
    }

    @Test
    public void backFromThePushedWebPageLeadsToTheStartOrMainScreen() {
        Intent web = new Intent().putExtra("link", "http://127.0.0.1:38461/news/");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // Back from a web page opened by a push starts a routed screen; with no token saved, that
        // is the start screen.
        page.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // Same page intent, now with a token saved, so back leads to the main screen.
        ReschApplication.get().preferenceStorage().saveUserToken("token");
        page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
