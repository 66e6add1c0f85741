/*
 * Checks the shop's web screens and the More tab under Robolectric against the shop backend from
 * ShopTest, with a customer that has attributes added before each test. No page is actually
 * fetched: follow hands an address to the web view's client through shouldOverrideUrlLoading.
 * Tests then assert on the last loaded URL, the stored token, the login state and the next
 * activity started. tokenPath and loginTokenOf use EncryptionUtil to put a token into a shop
 * address and to read it back from a login address. Clicks and follows idle only the main looper,
 * while logIn and await wait for work on other threads.
 */
package at.valvanix.amliebstenimmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EncryptionUtil;
import at.valvanix.amliebstenimmer.feature.inbox.InboxActivity;
import at.valvanix.amliebstenimmer.feature.login.social.SocialLoginActivity;
import at.valvanix.amliebstenimmer.feature.oven_settings.SettingsActivity;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;
import at.valvanix.amliebstenimmer.feature.user_settings.UserSettingsActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The shop's web pages in the app (Shop tab, account page, social login) and the More tab, with
 * the shop backend stand-in; the pages are played by sending the screens' web views to the
 * addresses that the shop sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends ShopTest {

    private ReschApplication app;

    @Before
    @Override
    public void startStandIns() throws IOException {
        // The parent starts the backend first, so it exists when the customer is added.
        super.startStandIns();
        app = (ReschApplication) RuntimeEnvironment.getApplication();
        // With attributes, the customer has a distribution office, whose mail and phone the More
        // tab offers.
        addCustomer(EMAIL, true);
    }

    @Test
    public void shopTabLogsInWithTheTokenAndOutOnANullToken() {
        String token = logIn(EMAIL);
        MainActivity main = openTab(R.id.action_shop);
        WebView page = main.findViewById(R.id.webview_shop);
        // The shop tab's first address carries the token query parameter, which must decrypt to
        // the token saved at login.
        assertEquals(token, loginTokenOf(shadowOf(page).getLastLoadedUrl()));

        // the shop page loaded for the token takes its place
        assertTrue(follow(page, shopPage(tokenPath(token))));
        // follow returns true when the client handled the address itself; the page is then
        // expected to load the plain shop URL.
        assertEquals(app.getString(R.string.shop_webview_url), shadowOf(page).getLastLoadedUrl());

        // A loginToken=null path on the shop's host logs the app out and returns to StartActivity.
        follow(page, shopPage("loginToken=null"));
        assertLoggedOutToStart(main);
    }

    @Test
    public void moreTabOpensScreensAppsAndPages() {
        logIn(EMAIL);
        MainActivity main = openTab(R.id.action_settings);
        // The distribution mail comes from the backend on another thread, so the test waits before
        // the mail and phone buttons are clicked.
        await(() -> app.preferenceStorage().getDistributionMail() != null);

        assertEquals(InboxActivity.class.getName(), click(main, R.id.action_settings_inbox).getComponent().getClassName());
        assertEquals(UserSettingsActivity.class.getName(), click(main, R.id.action_settings_account).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), click(main, R.id.action_settings_oven).getComponent().getClassName());

        // The mail button's intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = click(main, R.id.action_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"office@shop.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent dial = click(main, R.id.action_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+43 1 234", dial.getDataString());

        // The FAQ, privacy and terms pages are expected in a custom tab; the social network links
        // open as plain VIEW intents.
        assertPage(click(main, R.id.action_faq), R.string.more_faq_link, true);
        assertPage(click(main, R.id.action_privacy), R.string.more_privacy_url, true);
        assertPage(click(main, R.id.action_agb), R.string.more_agb_url, true);
        assertPage(click(main, R.id.action_facebook), R.string.more_facebook_link, false);
        assertPage(click(main, R.id.action_instagram), R.string.more_instagram_link, false);
        assertPage(click(main, R.id.action_pinterest), R.string.more_pinterest_link, false);
    }

    @Test
    public void accountPageLogsInWithTheTokenAndOutOnANullToken() {
        String token = logIn(EMAIL);
        MainActivity main = openTab(R.id.action_settings);
        UserSettingsActivity account = Robolectric.buildActivity(UserSettingsActivity.class,
                click(main, R.id.action_settings_account)).setup().get();
        WebView page = account.findViewById(R.id.webview_user_account);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(token, loginTokenOf(url));
        // The target parameter must match this exact encoded string.
        assertEquals("Y3VzdG9tZXIvYWNjb3VudA==", Uri.parse(url).getQueryParameter("target"));

        // only the shop's own pages log in or out
        follow(page, "https://example.org/customer/account/loginToken=null");
        // An address on another host is ignored, so the app stays logged in.
        assertTrue(app.preferenceStorage().isLoggedIn());
        follow(page, shopPage("customer/account/loginToken=null"));
        assertLoggedOutToStart(account);
    }

    @Test
    public void socialLoginSavesTheReturnedTokenAndOpensTheMainScreen() {
        String token = "a customer token";
        SocialLoginActivity social = openSocialLogin();
        WebView page = social.findViewById(R.id.webview_social_login);
        assertEquals(app.getString(R.string.social_login_webview_url), shadowOf(page).getLastLoadedUrl());

        // The social login page returns the token in a sociallogin/ path; it is stored as is and
        // MainActivity opens.
        follow(page, shopPage("sociallogin/" + tokenPath(token)));
        assertEquals(token, app.preferenceStorage().getUserToken());
        assertTrue(social.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
    }

    // --- the rules that these rest on

    @Test
    public void shopTabLoggedOutLoadsThePlainShopAndItsLoginIsLoggedOutWithTheApp() {
        MainActivity main = openTab(R.id.action_shop);
        WebView page = main.findViewById(R.id.webview_shop);
        assertEquals(app.getString(R.string.shop_webview_url), shadowOf(page).getLastLoadedUrl());

        // the shop's own login, token at the end of the address
        follow(page, shopPage(tokenPath("a customer token")));
        // After logout, the next shop tab loads the logout URL once so the shop's own login ends
        // too, and the tab after that is plain again.
        app.preferenceStorage().clearUser(true);
        WebView again = openTab(R.id.action_shop).findViewById(R.id.webview_shop);
        assertEquals(app.getString(R.string.shop_webview_url_logout), shadowOf(again).getLastLoadedUrl());
        WebView third = openTab(R.id.action_shop).findViewById(R.id.webview_shop);
        assertEquals(app.getString(R.string.shop_webview_url), shadowOf(third).getLastLoadedUrl());
    }

    @Test
    public void accountPageLoggedOutLoadsThePlainAccountPageAndItsLoginIsLoggedOutWithTheApp() {
        WebView page = Robolectric.buildActivity(UserSettingsActivity.class).setup().get().findViewById(R.id.webview_user_account);
        assertEquals(app.getString(R.string.account_webview_url), shadowOf(page).getLastLoadedUrl());

        // Same rule as the shop tab, for the account page with its customer/account/ path.
        follow(page, shopPage("customer/account/" + tokenPath("a customer token")));
        app.preferenceStorage().clearUser(true);
        WebView again = Robolectric.buildActivity(UserSettingsActivity.class).setup().get().findViewById(R.id.webview_user_account);
        assertEquals(app.getString(R.string.shop_webview_url_logout), shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void socialLoginWithANullTokenLogsOut() {
        SocialLoginActivity social = openSocialLogin();
        follow(social.findViewById(R.id.webview_social_login), shopPage("sociallogin/loginToken=null"));
        assertLoggedOutToStart(social);
    }

    // --- helpers

    private MainActivity openTab(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
        return main;
    }

    private SocialLoginActivity openSocialLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Social login is built from the very intent the start screen's button fires.
        return Robolectric.buildActivity(SocialLoginActivity.class, click(start, R.id.action_social_login)).setup().get();
    }

    /** Clicks the view and returns the activity that this starts. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // Returns null if the click started no activity, which fails the caller's next call.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shop sends the customer token encrypted and URL-encoded, the address ending in a slash. */
    private static String tokenPath(String token) {
        // The token is encrypted, URL-encoded and put between "loginToken=" and a closing slash.
        return "loginToken=" + URLEncoder.encode(EncryptionUtil.encrypt(token), StandardCharsets.UTF_8) + "/";
    }

    private String shopPage(String path) {
        return app.getString(R.string.shop_webview_url) + path;
    }

    /** The shop's login address carries the customer token encrypted with the shared key. */
    private static String loginTokenOf(String url) {
        // The token is read from the query parameter named token, not from the path as in
        // tokenPath.
        return EncryptionUtil.decrypt(Uri.parse(url).getQueryParameter("token"));
    }

    /** The page sends the web view to the address, as a link or a redirect of the shop does. */
    private static boolean follow(WebView webView, String url) {
        // Only the address and the flags matter to the client: main frame, a redirect, no user
        // gesture, GET with no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // true means the app's client took over the address instead of letting the view load it.
        boolean kept = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
        idle();
        return kept;
    }

    private void assertPage(Intent intent, int url, boolean customTab) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(url), intent.getDataString());
        // A custom tab intent carries EXTRA_SESSION; a plain browser intent lacks it.
        assertEquals(customTab, intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    private void assertLoggedOutToStart(Activity activity) {
        assertFalse(app.preferenceStorage().isLoggedIn());
        assertTrue(activity.isFinishing());
        // Logging out must also finish the screen and start StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle() {
        // Only the main looper runs here; background work needs await.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
