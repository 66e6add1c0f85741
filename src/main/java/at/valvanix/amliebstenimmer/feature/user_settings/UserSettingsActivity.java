package at.valvanix.amliebstenimmer.feature.user_settings;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;
import at.valvanix.amliebstenimmer.common.EncryptionUtil;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.support.application.CoreActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Shows the web shop account pages in a WebView and keeps the app's login state in step with the
 * shop's login state, as read from the loaded URLs.
 */
public class UserSettingsActivity extends CoreActivity implements UserSettingsContract.View {

    private static final String TAG = "UserSettingsActivity";

    /**
     * A URL containing this keyword signals a shop login or logout; the text after it is taken as
     * the token.
     */
    private static final String LOGGED_IN_STATE_CHANGED_KEYWORD = "loginToken";

    // unbind not necessary because this view is bound to this Activity
    @BindView(R.id.webview_user_account)
    protected WebView accountWebview;

    @BindView(R.id.progress_webview)
    protected ProgressBar webviewProgress;

    private PreferenceStorageUtil preferenceStorage;

    /**
     * Built during field initialization, so ReschApplication must already be available when the
     * activity is constructed.
     */
    private final UserSettingsContract.Presenter presenter = new UserSettingsPresenter(
            ReschApplication.get().preferenceStorage(),
            ReschApplication.get().navigator()
    );

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        ButterKnife.bind(this);

        EdgeToEdgeHelper.enableEdgeToEdge(this, false);
        //keep color
        EdgeToEdgeHelper.setStatusBarColor(this, R.color.powderBlue, true);

        EdgeToEdgeHelper.applyBottomSystemWindowInsets(accountWebview);

        preferenceStorage = ReschApplication.get().preferenceStorage();

        WebSettings webSettings = this.accountWebview.getSettings();

        // enable javascript on webview
        webSettings.setJavaScriptEnabled(true);

        // set user agent (for shop)
        webSettings.setUserAgentString(getString(R.string.shop_webview_user_agent));

        this.accountWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();
                // urls carrying a login token are not logged
                Log.v(TAG, "[shouldOverrideUrlLoading] url: "
                        + (url.contains(LOGGED_IN_STATE_CHANGED_KEYWORD) ? "<redacted>" : url));

                // check if the user was logged in or out in the web shop (only the shop's own
                // pages tell this)
                if (url.contains(LOGGED_IN_STATE_CHANGED_KEYWORD) && url.startsWith(getString(R.string.shop_webview_url))) {
                    // Skips the keyword plus one separator character. For ".../loginToken=abc/"
                    // the token starts after "=", giving "abc/".
                    int startIndexOfToken = url.indexOf(LOGGED_IN_STATE_CHANGED_KEYWORD) + LOGGED_IN_STATE_CHANGED_KEYWORD.length() + 1;

                    // the token follows the keyword and one separator character
                    String token = url.substring(startIndexOfToken);

                    // check if the user was asked to log in
                    if (!TextUtils.isEmpty(token) && !token.startsWith("null")) {
                        try {
                            // A single trailing slash is removed before URL-decoding, so "abc/"
                            // becomes "abc".
                            if (token.endsWith("/")) {
                                token = token.substring(0, token.length() - 1);
                            }
                            presenter.login(URLDecoder.decode(token, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else { // the user was not asked to log in, thus the webshop was asked to logout (user is currently not logged in)
                        presenter.logout();
                    }
                }

                // Returning the default result lets the WebView keep loading the URL; the checks
                // above only observe the navigation.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is shown at every page start and hidden again when that page
                // finishes.
                webviewProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webviewProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        // check if user is already logged in (app-wide, also in web shop)
        if (preferenceStorage.isLoggedIn() && !TextUtils.isEmpty(preferenceStorage.getUserToken())) {

            // user is already in app logged in -> redirect to account page on web shop
            String encLoginToken = EncryptionUtil.encrypt(preferenceStorage.getUserToken());

            // If encryption yields nothing or encoding fails, this falls through to the plain
            // account page.
            if (!TextUtils.isEmpty(encLoginToken)) {
                try {
                    // redirect to account page on shop
                    String url = getString(R.string.account_webview_url_login, URLEncoder.encode(encLoginToken, "UTF-8")) + "&target=Y3VzdG9tZXIvYWNjb3VudA==";

                    this.accountWebview.loadUrl(url);

                    // user is now logged in
                    preferenceStorage.loggedInInWebshop();
                    // Returning here prevents the default account page from replacing the login
                    // redirect.
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (preferenceStorage.needsWebshopLogout()) {
            // logout user from web shop
            this.accountWebview.loadUrl(getString(R.string.shop_webview_url_logout));

            // The flag is cleared as soon as the logout URL is loaded, so the logout is requested
            // only once.
            preferenceStorage.clearWebshopLogoutNecessary();
            return;
        }

        // otherwise open the account page on web shop
        this.accountWebview.loadUrl(getString(R.string.account_webview_url));
    }

    @Override
    public void onResume() {
        super.onResume();

        this.presenter.takeView(this);
    }

    @Override
    public void onPause() {
        // The view is dropped before super.onPause, mirroring onResume, which takes it after
        // super.
        this.presenter.dropView();

        super.onPause();
    }
}
