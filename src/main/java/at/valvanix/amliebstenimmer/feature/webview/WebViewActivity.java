/*
 * Shows the web page named by the intent's "link" extra in a WebView with JavaScript on and a
 * custom user agent, and keeps a progress bar visible while each page loads. Leaving the screen,
 * by back or because no link was given, either just closes it when the KEY_JUST_CLOSE_ACTIVITY
 * extra is present, or replaces it with a fade. A logged-in user goes to the main screen and
 * anyone else to the start screen.
 */
package at.valvanix.amliebstenimmer.feature.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.support.application.CoreActivity;

public class WebViewActivity extends CoreActivity {

    /**
     * Only the presence of this extra counts; its value is never read.
     */
    public static final String KEY_JUST_CLOSE_ACTIVITY = "key_justCloseActivity";

    @BindView(R.id.webview)
    protected WebView webview;
    @BindView(R.id.progress_webview)
    protected ProgressBar webviewProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enableEdgeToEdge(this, false);
        EdgeToEdgeHelper.setStatusBarColor(this, R.color.charcoal, false);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        // Insets are applied after binding, because webview stays null until ButterKnife.bind
        // runs.
        EdgeToEdgeHelper.applyBottomSystemWindowInsets(webview);

        // Without a link the screen leaves at once through the back navigation below, and the
        // return skips the whole WebView setup.
        if (!getIntent().hasExtra("link")) {
            onBackPressed();
            return;
        }

        WebSettings webviewSettings = webview.getSettings();
        webviewSettings.setJavaScriptEnabled(true);
        webviewSettings.setUserAgentString(getString(R.string.shop_webview_user_agent));

        // onPageStarted and onPageFinished fire for each page load, so the progress bar shows
        // again on every navigation inside the WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webviewProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webviewProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webview.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra(KEY_JUST_CLOSE_ACTIVITY)) {
            super.onBackPressed();
        } else {
            if (ReschApplication.get().preferenceStorage().isLoggedIn()) {
                proceedWithUser();
            } else {
                proceed();
            }
        }
    }

    public void proceed() {
        // Stops a second back press during finishing from starting another StartActivity.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, StartActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void proceedWithUser() {
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
