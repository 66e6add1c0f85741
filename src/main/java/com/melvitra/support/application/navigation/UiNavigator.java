/*
 * Contract for moving between screens, showing fragments and dialogs, starting intents and custom
 * tabs, and finishing, through the activity last passed to setActivity.
 */
package com.melvitra.support.application.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Navigation through the activity in front, which CoreActivity sets.
 */
public interface UiNavigator {

    /**
     * CoreActivity calls this in onCreate and onResume, each time passing itself.
     */
    void setActivity(AppCompatActivity activity);

    void startActivity(Class<?> activity, Bundle activityBundle);

    void showFragment(Fragment fragment, int layoutId, boolean addToBackStack, boolean isLogin);

    void finish();

    void showDialog(DialogFragment dialog);

    void startIntent(Intent intent);

    void showCustomTab(String url);
}
