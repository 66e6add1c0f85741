/*
 * Hosts a web login page in a WebView and watches its navigations for a login token carried in the
 * URL. onCreate sets up the layout, edge-to-edge insets, JavaScript and user agent, installs a
 * WebViewClient and loads the start page. Each navigation to a shop URL that contains the keyword
 * is parsed. An empty or "null" token goes to presenter.logout. Any other token is trimmed,
 * URL-decoded and handed to presenter.login. The presenter is attached in onResume and detached in
 * onPause.
 */
package at.valvanix.amliebstenimmer.feature.login.social;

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

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.support.application.CoreActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SocialLoginActivity extends CoreActivity implements SocialLoginContract.View {

	private static final String TAG = "UserSettingsActivity";

	/**
	 * Built during field initialization, so ReschApplication.get() must already return a ready
	 * application when the activity object is constructed.
	 */
	private final SocialLoginContract.Presenter presenter = new SocialLoginPresenter(ReschApplication.get().preferenceStorage(), ReschApplication.get().navigator());

	@BindView(R.id.webview_social_login)
	protected WebView socialWebview;

	@BindView(R.id.progress_webview)
	protected ProgressBar webviewProgress;

	private PreferenceStorageUtil preferenceStorage;

	private static final String LOGGED_IN_STATE_CHANGED_KEYWORD = "loginToken";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sociallogin);
		ButterKnife.bind(this);
		EdgeToEdgeHelper.enableEdgeToEdge(this, false);
		EdgeToEdgeHelper.setStatusBarColor(this, R.color.powderBlue, true);
		EdgeToEdgeHelper.applyBottomSystemWindowInsets(socialWebview);
		preferenceStorage = ReschApplication.get().preferenceStorage();

		WebSettings webSettings = socialWebview.getSettings();
		// JavaScript is enabled for the loaded pages, and the user agent string comes from a
		// resource rather than the WebView default.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString(getString(R.string.shop_webview_user_agent));

		socialWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

				// Once the activity is finishing, URLs are no longer parsed, so a late redirect
				// cannot start a second login or logout.
				if (isFinishing()) {
					return super.shouldOverrideUrlLoading(webView, webResourceRequest);
				}

				String url = webResourceRequest.getUrl().toString();
				// the url may carry the login token, so only the host is logged
				Log.v(TAG, "[shouldOverrideUrlLoading] host: " + webResourceRequest.getUrl().getHost());

				// only the shop's own pages tell a login or logout
				if (url.contains(LOGGED_IN_STATE_CHANGED_KEYWORD) && url.startsWith(getString(R.string.shop_webview_url))) {
					int keywordPosition = url.indexOf(LOGGED_IN_STATE_CHANGED_KEYWORD);
					// skip the keyword plus the following separator character
					int tokenOffset = LOGGED_IN_STATE_CHANGED_KEYWORD.length() + 1;
					// Everything after the first keyword occurrence plus one separator becomes the
					// token, including any later slash, query parts or fragment; "loginToken" has
					// 10 characters, so the offset is 11.
					String token = url.substring(keywordPosition + tokenOffset);

					// An empty remainder, or one starting with "null", is treated as a logged-out
					// state.
					if (TextUtils.isEmpty(token) || token.startsWith("null")) {
						presenter.logout();
					} else {

						try {
							// A trailing slash is stripped before the fragment is cut; for
							// "...loginToken=ab%2Bc#x" the slash check does nothing, the "#x" is
							// cut to leave "ab%2Bc", and decoding yields "ab+c".
							if (token.endsWith("/")) {
								token = token.substring(0, token.length() - 1);
							}
							if (token.contains("#")) {
								int endposition = token.indexOf("#");
								token = token.substring(0, endposition);
							}
							String decodedToken = URLDecoder.decode(token, "UTF-8"); // We need to decode the url-encoded
							// token first
							presenter.login(decodedToken);

							// WebViewClient's default returns false, so the WebView still loads
							// the URL itself; the login call only starts navigation away from this
							// screen.
							return super.shouldOverrideUrlLoading(webView, webResourceRequest);

						} catch (UnsupportedEncodingException e) {
							// Java requires every platform to support UTF-8, so this branch is not
							// expected to run; if it did, no login happens and the default return
							// below applies.
							e.printStackTrace();
						}
					}
				}

				return super.shouldOverrideUrlLoading(webView, webResourceRequest);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress bar stays visible from the start of each page load until that page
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

		// The first page comes from its own resource; token matching uses the separate shop URL
		// resource.
		socialWebview.loadUrl(getString(R.string.social_login_webview_url));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The presenter holds this view only while the activity is resumed and is detached before
		// super.onPause.
		presenter.takeView(this);
	}

	@Override
	public void onPause() {
		presenter.dropView();
		super.onPause();
	}
}
