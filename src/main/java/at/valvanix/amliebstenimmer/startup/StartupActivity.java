/*
 * Chooses the first screen. onCreate starts the Magento version check through the use case
 * handler. Only a parsed version below MIN_MAGENTO_VERSION stops the app at the version page; any
 * other answer, a failed check included, leads to proceed. proceed lets a push tap choose the
 * screen first and falls back on the login state, and open finishes this activity after each
 * start.
 */
package at.valvanix.amliebstenimmer.startup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.KotlinUtil;
import at.valvanix.amliebstenimmer.common.NotificationsUtil;
import at.valvanix.amliebstenimmer.domain.version.GetMagentoVersion;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;
import at.valvanix.amliebstenimmer.feature.versioncheck.InsufficientMagentoVersionActivity;
import at.valvanix.amliebstenimmer.feature.webview.WebViewActivity;

import com.melvitra.notification.Notifications;
import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

/**
 * Launcher: checks the shop's Magento version, then opens what a push tap asks for, else the main
 * screen when logged in and the start screen when not.
 */
public class StartupActivity extends AppCompatActivity {

    /**
     * The lowest Magento version of the shop that the app works with.
     */
    static final float MIN_MAGENTO_VERSION = 2.4f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UseCaseHandler.getInstance().execute(new GetMagentoVersion(), new GetMagentoVersion.RequestValues(),
                new UseCase.UseCaseCallback<GetMagentoVersion.ResponseValues>() {
                    @Override
                    public void onSuccess(GetMagentoVersion.ResponseValues response) {
                        Float version = KotlinUtil.INSTANCE.parseMagentoVersion(response.getMagentoVersion().version());
                        // Example: a parsed 2.3 is below 2.4 and opens the version page. 2.4
                        // itself, any higher version, or a value that does not parse (null) all go
                        // on.
                        if (version != null && version < MIN_MAGENTO_VERSION) {
                            // Without a link the version page gets no URL and closes itself.
                            String link = response.getMagentoVersion().link();
                            open(new Intent(StartupActivity.this, InsufficientMagentoVersionActivity.class)
                                    .putExtras(link == null ? new Bundle() : InsufficientMagentoVersionActivity.Companion
                                            .getBundleWithUrlToLoad(link)));
                        } else {
                            proceed();
                        }
                    }

                    @Override
                    public void onError(GetMagentoVersion.ResponseValues response) {
                        // A failed version request does not block the app.
                        proceed();
                    }
                });
    }

    private void proceed() {
        // The lambda returns true only for the two known actions. Any other action, or a false
        // answer from the handler, leads to the login check below.
        boolean handled = Notifications.handler().handleIntent(getIntent(), actionData -> {
            String link = actionData.data().get(NotificationsUtil.PushContent.URL);
            switch (actionData.action()) {
                case NotificationsUtil.PushAction.OPEN_URL:
                    Intent web = new Intent(this, WebViewActivity.class);
                    // Without a URL in the push, the web page gets no extra.
                    if (link != null) {
                        web.putExtra(NotificationsUtil.PushContent.URL, link);
                    }
                    open(web);
                    return true;
                case NotificationsUtil.PushAction.OPEN_SHOP:
                    // Here the extra is put even when the link is null.
                    open(new Intent(this, MainActivity.class).putExtra("openShop", link));
                    return true;
                default:
                    return false;
            }
        });
        if (!handled) {
            boolean loggedIn = ReschApplication.get().preferenceStorage().isLoggedIn();
            // Example: a logged-in user with no push tap goes to MainActivity; anyone else goes to
            // StartActivity.
            open(new Intent(this, loggedIn ? MainActivity.class : StartActivity.class));
        }
    }

    private void open(Intent intent) {
        // Finishing removes this launcher screen, so Back from the next screen does not come back
        // here and run the checks again.
        startActivity(intent);
        finish();
    }
}
