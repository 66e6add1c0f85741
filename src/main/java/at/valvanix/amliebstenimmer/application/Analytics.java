/*
 * Wraps Firebase Analytics for screen tracking and custom events. It also holds the screen names,
 * event categories and action names that callers pass in as constants. Callers get a wrapper from
 * getInstance, then report screens with screen and events with event.
 */
package at.valvanix.amliebstenimmer.application;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    private static final String TAG = "Analytics";
    private static final String FIREBASE_EVENT_CATEGORY = "CATEGORY";
    private static final String FIREBASE_EVENT_LABEL = "LABEL";

    private final FirebaseAnalytics firebaseAnalytics;

    private Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Builds a new wrapper on every call instead of caching one. Each wrapper holds the instance
     * that FirebaseAnalytics.getInstance returns for the context.
     */
    public static Analytics getInstance(Context context) {
        return new Analytics(context);
    }

    public void screen(Activity activity, String screenName) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * The action becomes the logged event name, and category and label go into the bundle under
     * the CATEGORY and LABEL keys. For example, event(Category.OVEN, Action.START_BAKING, x) logs
     * start_baking with CATEGORY=Oven.
     */
    public void event(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString(FIREBASE_EVENT_CATEGORY, category);
        params.putString(FIREBASE_EVENT_LABEL, label);
        firebaseAnalytics.logEvent(action, params);
    }

    public static final class Screen {
        public static final String LOGIN = "Login-Screen";
        public static final String REGISTER = "Registration-Screen";
        public static final String WELCOME = "Welcome-Screen";
        public static final String DASHBOARD = "Oven-Dashboard";
        /**
         * Contains a %s format placeholder, which String.format fills in. Passed on unformatted,
         * the literal %s would appear in the screen name.
         */
        public static final String PROGRAM = "Baking program %s";
        public static final String SHOP = "Shop";
        public static final String SETTINGS = "Settings";
        public static final String HOME = "Home-Screen";
        public static final String MORE = "More";
    }

    public static final class Category {
        public static final String LOGIN = "Login";
        public static final String REGISTRATION = "Registration";
        public static final String OVEN = "Oven";
    }

    public static final class Action {
        public static final String SUBMIT = "submit";
        public static final String CONNECT = "connect";
        public static final String START_BAKING = "start_baking";
        public static final String FORGOT_PASSWORD = "forgot_password";
    }
}
