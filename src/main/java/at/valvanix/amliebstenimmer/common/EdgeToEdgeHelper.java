/*
 * Lets an activity's content draw behind the system bars, then restores spacing and colours
 * through window-insets listeners. setStatusBarColor paints the decor view with the chosen colour
 * and pads its top by the status-bar height, so the colour shows through a transparent bar; icon
 * contrast is then set through setSystemBarAppearance. The other helpers attach listeners that pad
 * a given view's bottom by the system-bar inset. Setting a listener replaces any listener set
 * earlier on the same view.
 */
package at.valvanix.amliebstenimmer.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class EdgeToEdgeHelper {

    /**
     * ComponentActivity subclasses use the AndroidX EdgeToEdge helper; any other activity gets the
     * minimal manual setup of not fitting system windows plus a transparent navigation bar.
     */
    public static void enableEdgeToEdge(Activity activity) {
        if (activity instanceof ComponentActivity) {
            EdgeToEdge.enable((ComponentActivity) activity);
        } else {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

    }

    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
    public static void setStatusBarColor(Activity activity, int colorId, boolean appearanceLightStatusBars) {
        // The colour resource is resolved once, outside the listeners, so every later inset pass
        // reuses the same colour value.
        final int color = ContextCompat.getColor(activity, colorId);
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            //API 35 force transparent status bar
            // That's why we have to in addition apply the color to the decorView and apply the inset padding for the status bar
            // Otherwise we cannot technically set the background color for the status bar
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                // Platform WindowInsets can be used directly because this branch only runs on API
                // 35 and above.
                Insets systemBars = insets.getInsets(WindowInsets.Type.statusBars());
                v.setBackgroundColor(color);
                // Left, right and bottom padding are reset to zero here, whereas the older-API
                // branch keeps the view's existing side and bottom padding.
                v.setPadding(0, systemBars.top, 0, 0);
                return insets;
            });
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                activity.getWindow().setNavigationBarContrastEnforced(false);

        } else {

            // Before API 35 the status bar is made transparent explicitly, so the decor-view
            // background set in the listener below shows through it.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                activity.getWindow().setNavigationBarContrastEnforced(false);
            }

            ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), (v, windowInsets) -> {
                // systemBars covers both status and navigation bars, but only its top edge is
                // used, as the status-bar height.
                androidx.core.graphics.Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setBackgroundColor(color);

                v.setPadding(v.getPaddingLeft(), statusBarInsets.top, v.getPaddingRight(), v.getPaddingBottom());
                return windowInsets;
            });
        }
        // Applied in both branches; the same flag also sets the navigation-bar icons on API 26 and
        // above.
        setSystemBarAppearance(activity, appearanceLightStatusBars);
    }

    /**
     * Convenience overload; the flag selects light icons for the status bar and, on API 26 and
     * above, for the navigation bar.
     */
    public static void enableEdgeToEdge(Activity activity, boolean appearanceLightStatusBars) {
        enableEdgeToEdge(activity);
        setSystemBarAppearance(activity, appearanceLightStatusBars);
    }

    public static void setSystemBarAppearance(Activity activity, boolean appearanceLightStatusBars) {
        // Light status-bar icons need API 23 (M); on older versions nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsetsControllerCompat insetsCompat = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
            insetsCompat.setAppearanceLightStatusBars(appearanceLightStatusBars);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setNavigationBarAppearance(activity, appearanceLightStatusBars);
            }
        }
    }

    public static void setNavigationBarAppearance(Activity activity, boolean appearanceLightNavigationBars) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowInsetsControllerCompat insetsCompat = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
            insetsCompat.setAppearanceLightNavigationBars(appearanceLightNavigationBars);
        }
    }

    /**
     * Pads the view's bottom by the system-bar inset and returns CONSUMED, so the view's children
     * receive no insets afterwards.
     */
    public static void applyBottomSystemWindowInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            androidx.core.graphics.Insets navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    navigationBarInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static void handleBottomNavigationInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            androidx.core.graphics.Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    systemBarsInsets.bottom);
            // Passes the insets on unchanged, so child views can still react to them; this is the
            // only difference from applyBottomSystemWindowInsets.
            return insets;
        });
    }

}
