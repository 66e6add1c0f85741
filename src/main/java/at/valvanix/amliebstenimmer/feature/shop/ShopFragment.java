/*
 * Hosts the webshop in a WebView and overlays a baking panel driven by the shop presenter. On
 * creation it opens the shop in one of three ways: through a login URL carrying the encrypted
 * stored token, through a logout URL when a logout is pending, or plainly. Its WebViewClient then
 * watches the shop's own URLs for a loginToken parameter to report login or logout to the
 * presenter, and after a login it opens an optional link passed in the arguments. The presenter is
 * attached in onResume and detached in onPause, and while attached it calls back into the baking
 * display and failure dialog methods.
 */
package at.valvanix.amliebstenimmer.feature.shop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.BaseBluetoothFragment;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EncryptionUtil;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ShopFragment extends BaseBluetoothFragment implements ShopContract.View {
    private static final String TAG = "ShopFragment";
    /**
     * Marker the shop puts in a URL when its login state changes; the token is whatever follows it
     * after one separator character.
     */
    private static final String LOGGED_IN_STATE_CHANGED_KEYWORD = "loginToken";

    @BindView(R.id.webview_shop)
    public WebView shopWebview;

    @BindView(R.id.progress_webview)
    protected ProgressBar webviewProgress;

    @BindView(R.id.container_baking)
    protected ConstraintLayout bakingContainer;

    @BindView(R.id.out_baking_time)
    protected TextView bakingTimeOutput;

    @BindView(R.id.action_reconnect)
    MaterialButton actionReconnect;

    @BindView(R.id.action_stop)
    MaterialButton actionStop;

    /**
     * Assigned in onCreateView, so it is only usable once the view has been created.
     */
    private PreferenceStorageUtil preferenceStorage;

    /**
     * Kept so that repeated stop failures don't stack dialogs and so that onPause can dismiss the
     * open one.
     */
    private AlertDialog infoErrorDialog;
    /**
     * Created together with the fragment, one presenter per instance; it only reaches this view
     * between takeView in onResume and dropView in onPause.
     */
    private final ShopContract.Presenter presenter = new ShopPresenter(
            ReschApplication.get().preferenceStorage(),
            ReschApplication.get().navigator());

    public ShopFragment() {
    }

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }
    /**
     * The link is opened once, right after the first login token is seen, and the arguments are
     * then cleared.
     */
    public static ShopFragment newInstance(String link) {
        ShopFragment shopFragment = new ShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("link",link);
        shopFragment.setArguments(bundle);
        return shopFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        ButterKnife.bind(this, view);
        preferenceStorage = ReschApplication.get().preferenceStorage();

        WebSettings webSettings = shopWebview.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(getString(R.string.shop_webview_user_agent));


        shopWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // the login token is not written to the log
                Log.v(TAG, "[shouldOverrideUrlLoading] url: " + (url.contains(LOGGED_IN_STATE_CHANGED_KEYWORD)
                        ? url.substring(0, url.indexOf(LOGGED_IN_STATE_CHANGED_KEYWORD)) : url));

                // only the shop's own pages tell a login or logout
                if (url.contains(LOGGED_IN_STATE_CHANGED_KEYWORD) && url.startsWith(getShopUrl())) {
                    // Takes everything after the keyword plus one character: for a URL ending in
                    // 'loginToken=ab%2Bc/' this yields 'ab%2Bc/', the trailing slash is then
                    // dropped, and decoding gives 'ab+c'.
                    String token = url.substring(url.indexOf(LOGGED_IN_STATE_CHANGED_KEYWORD) + LOGGED_IN_STATE_CHANGED_KEYWORD.length() + 1);
                    // An empty token, or one beginning with 'null', counts as a logout from the
                    // shop.
                    if (!TextUtils.isEmpty(token) && !token.startsWith("null")) {
                        try {
                            if (token.endsWith("/")) {
                                // remove '/' in case token is at the end of URL
                                token = token.substring(0, token.length() - 1);
                            }
                            presenter.login(URLDecoder.decode(token, "UTF-8"));
                            // getShopUrl needs an attached fragment for getString, so without a
                            // context nothing is loaded and the request falls through to the
                            // default handling below.
                            if (getContext() != null) {
                                if (getArguments() != null && getArguments().containsKey("link")) {

                                    String link = getArguments().getString("link");
                                    if (!TextUtils.isEmpty(link)) {
                                        // A non-empty link replaces the shop start page as the
                                        // first page shown after login.
                                        view.loadUrl(link);
                                    } else {
                                        view.loadUrl(getShopUrl());
                                    }
                                    // Once the arguments are cleared, later token URLs lead to the
                                    // plain shop page instead of the link.
                                    getArguments().clear();

                                } else {
                                    view.loadUrl(getShopUrl());
                                }
                                // the page loaded above takes the place of the token URL
                                return true;
                            }
                        } catch (UnsupportedEncodingException e) {
                            // On a decoding failure nothing is loaded, and the request falls
                            // through to the default handling.
                            e.printStackTrace();
                        }
                    } else {
                        presenter.logout();
                    }
                }
                // Unless a page was loaded above, the load decision for the requested URL stays
                // with the base class.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shows for every page load, including the pages requested from the token
                // handler above.
                webviewProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                webviewProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        // The login URL is used only when a login is stored with a non-empty token; the token is
        // encrypted and URL-encoded before it is placed into the login URL format string.
        if (preferenceStorage.isLoggedIn() && !TextUtils.isEmpty(preferenceStorage.getUserToken())) {
            // login
            String encryptedToken = EncryptionUtil.encrypt(preferenceStorage.getUserToken());
            // If encryption yields nothing or encoding fails, execution falls through to the plain
            // shop load at the end.
            if (!TextUtils.isEmpty(encryptedToken)) {
                try {
                    shopWebview.loadUrl(
                            getString(R.string.shop_webview_url_login, URLEncoder.encode(encryptedToken, "UTF-8"))
                    );
                    // The webshop is marked as logged in as soon as the login URL is requested,
                    // without waiting for the page.
                    preferenceStorage.loggedInInWebshop();
                    return view;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (preferenceStorage.needsWebshopLogout()) {
            // logout of shop if not logged in
            shopWebview.loadUrl(getString(R.string.shop_webview_url_logout));
            // Clearing the flag here means the logout URL is requested only once per pending
            // logout.
            preferenceStorage.clearWebshopLogoutNecessary();
            return view;
        }

        // load without login
        shopWebview.loadUrl(getShopUrl());
        return view;
    }

    private String getShopUrl() {
        return getString(R.string.shop_webview_url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the screen to analytics and then attaches the presenter, which
        // replays the current connection state and may read the oven status.
        ReschApplication.get().firebaseAnalytics().screen(getActivity(), "Shop");
        presenter.takeView(this);
        shopWebview.onResume();
    }

    @Override
    public void onPause() {
        // The steps run in reverse of onResume, so presenter callbacks after this point find no
        // view.
        shopWebview.onPause();
        presenter.dropView();

        // Only the stop-baking dialog is tracked; it is dismissed so it doesn't stay up over the
        // paused screen.
        if (infoErrorDialog != null && infoErrorDialog.isShowing()) {
            infoErrorDialog.dismiss();
        }

        super.onPause();
    }

    @OnClick(R.id.action_stop)
    void onClickedStop() {
        presenter.stopBaking();
    }

    @OnClick(R.id.container_baking)
    void onClickedBakingContainer() {
        // Only a MainActivity host can switch to the dashboard; in any other host the tap does
        // nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goToDashboard(true);
        }
    }

    @Override
    public void setBakingCurrently(final int remainingTime) {
        // remainingTime is in seconds: -1 shows paused, 0 shows done, and 125 becomes 2 min and 5
        // sec through division and remainder by 60.
        if (remainingTime < 0) {
            // negative indicate paused
            bakingTimeOutput.setText(getString(R.string.baking_paused));
        } else if (remainingTime == 0) {
            bakingTimeOutput.setText(getString(R.string.baking_done));
        } else {
            final int min = remainingTime / 60;
            final int sec = remainingTime % 60;
            bakingTimeOutput.setText(getString(R.string.baking_min, min, sec));
        }
    }

    @Override
    public void showBakingView(boolean show, boolean isOffline) {
        // Panel visibility and the choice of button are independent: when offline, the reconnect
        // button replaces the stop button even while the panel is hidden.
        bakingContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        actionStop.setVisibility(isOffline ? View.GONE : View.VISIBLE);
        actionReconnect.setVisibility(isOffline ? View.VISIBLE : View.GONE);
    }

    @Override
    public void stopBakingFailed() {
        // Returns early while an earlier stop-failure dialog is still showing, so repeated
        // failures show only one dialog.
        if (infoErrorDialog != null && infoErrorDialog.isShowing()) {
            return;
        }
        infoErrorDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.settings_dialog_title_error_stop_baking))
                .setMessage(getString(R.string.settings_dialog_message_error_stop_baking))
                .setPositiveButton(getString(R.string.settings_dialog_positive_error_stop_baking),null)
                .create();
        infoErrorDialog.show();
    }

    @Override
    public void reconnectFailed() {
        // Unlike the stop-failure dialog, this one isn't kept in a field, and it is built only
        // when a context exists.
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.bluetooth_dialog_title_connection_failed))
                    .setMessage(getString(R.string.bluetooth_dialog_message_connection_failed))
                    .setPositiveButton(getString(R.string.bluetooth_dialog_positive_connection_failed), null)
                    .show();

        }
    }

    @OnClick(R.id.action_reconnect)
    public void onClickedReconnect() {
        // The presenter checks permissions and paired devices, and it answers through
        // reconnectFailed when it cannot start a reconnect.
        presenter.reconnectOven();
    }
}
