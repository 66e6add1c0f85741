/*
 * Carries out navigation against whichever activity was last passed to setActivity. This covers
 * fragment replace and add, dialogs, activity and intent starts, custom tabs, the app settings
 * page and the store listing. Most methods first call checkIsActivitySet, which throws when no
 * activity has been set, so an activity must register itself before using the navigator. The
 * activity is held by a strong reference, and each setActivity call replaces it.
 */
package at.valvanix.amliebstenimmer.application;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;

public class ReschNavigator implements ReschUiNavigator {

    private static final String TAG = "ReschNavigator";

    private AppCompatActivity curActivity;

    public void setActivity(AppCompatActivity activity) {
        this.curActivity = activity;
    }

    public void showFragment(Fragment fragment, int layoutId, boolean addToBackStack, boolean isLogin) {
        checkIsActivitySet();
        FragmentManager fm = curActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag is the fragment's simple class name. replace also stores it on the fragment, so
        // getTag below returns it and the back-stack entry carries the same name.
        transaction.replace(layoutId, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getTag());
        }
        // The commit is skipped once the activity is finishing or destroyed, so the transaction is
        // dropped without notice.
        if (!curActivity.isDestroyed() && !curActivity.isFinishing())
            transaction.commit();
    }

    public void addFragment(Fragment fragment, int layoutId, boolean addToBackStack, boolean isLogin) {
        checkIsActivitySet();
        FragmentManager fm = curActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(layoutId, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getTag());
        }
        // Unlike showFragment, this commits without checking the activity's state.
        transaction.commit();
    }

    public void checkIsActivitySet() {
        if (curActivity == null) {
            Log.e(TAG, "Current activity is null, try to set it in Activity.onCreate!");
            throw new UnsupportedOperationException("Current activity must be set before using navigator!");
        }
    }

    @Override
    public void startActivity(Class<?> activity, Bundle activityBundle) {
        checkIsActivitySet();
        Intent intent = new Intent(curActivity, activity);
        if (activityBundle != null) intent.putExtras(activityBundle);
        curActivity.startActivity(intent);
    }

    public void finish() {
        curActivity.finish();
    }

    public void showDialog(DialogFragment dialog) {
        checkIsActivitySet();
        FragmentManager fm = curActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // show adds the dialog to the transaction and commits it.
        dialog.show(ft, dialog.getTag());
    }

    public void startIntent(Intent intent) {
        // A null intent returns before the activity check, so it does not throw.
        if (intent == null) return;
        checkIsActivitySet();
        curActivity.startActivity(intent);
    }

    public void showCustomTab(String url) {
        checkIsActivitySet();
        // An empty URL is ignored only after the activity check, so a missing activity still
        // throws.
        if (url.isEmpty()) {
            return;
        }
        //noinspection deprecation
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(ReschApplication.get().getApplicationContext(), R.color.charcoal));
        builder.setShowTitle(true);
        Bundle extras = new Bundle();
        CustomTabsIntent customTabsIntent = builder.build();
        extras.putString("Cookie", "x-mobile=true");
        // Passes a Cookie header with x-mobile=true through Browser.EXTRA_HEADERS for the browser
        // to add to the request.
        customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, extras);
        customTabsIntent.launchUrl(curActivity, Uri.parse(url));
    }

    public void gotoSettings() {
        checkIsActivitySet();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", curActivity.getPackageName(), null));
        // NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        curActivity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        checkIsActivitySet();
        curActivity.onBackPressed();
    }

    @Override
    public void navigateFromSettingsToOven(boolean showBaking) {
        onBackPressed();
        // The 200 ms delay gives the back navigation time to finish. curActivity is read when the
        // task runs, so the dashboard opens only if MainActivity is the current activity at that
        // moment. new Handler() binds to the calling thread's looper, so this must be called on a
        // looper thread such as the main thread.
        new Handler().postDelayed(() -> {
            if (curActivity instanceof MainActivity)
                ((MainActivity) curActivity).goToDashboard(showBaking);
        }, 200L);
    }

    @Override
    public void finishAffinity() {
        checkIsActivitySet();
        curActivity.finishAffinity();
    }

    @Override
    public void openStore() {
        checkIsActivitySet();
        try {
            // Tries the store app through the market scheme. If no activity handles that, it falls
            // back to the same listing on the store's website.
            curActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + curActivity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            curActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + curActivity.getPackageName())));
        }
    }
}
