package com.melvitra.support.application;

import android.app.Application;

import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;

import com.melvitra.support.application.analytics.Analytics;
import com.melvitra.support.application.navigation.UiNavigator;
import com.melvitra.support.connectivity.Connectivity;

import java.util.List;

/**
 * Base application: sets up Firebase, and sets up and keeps the navigator, the connectivity watcher and the analytics
 * that the subclass provides.
 */
public abstract class CoreApplication extends Application {

    private UiNavigator uiNavigator;
    private Connectivity connectivity;
    private List<Analytics> analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase from the app's resources, before the subclass logs to it (a no-op when its
        // provider already did it)
        FirebaseApp.initializeApp(this);
        uiNavigator = setupUiNavigator();
        connectivity = setupConnectivity();
        analytics = setupAnalytics();
    }

    protected abstract UiNavigator setupUiNavigator();

    protected abstract Connectivity setupConnectivity();

    @Nullable
    protected abstract List<Analytics> setupAnalytics();

    public UiNavigator uiNavigator() {
        return uiNavigator;
    }

    public Connectivity connectivity() {
        return connectivity;
    }
}
