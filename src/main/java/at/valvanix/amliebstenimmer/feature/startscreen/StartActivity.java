/*
 * Hosts the start flow: on creation it sets up edge-to-edge drawing and the status bar colour,
 * inflates its layout and asks the application navigator to show exactly one fragment in
 * R.id.container. The launching intent's extras pick the fragment: the login screen when
 * KEY_OPEN_LOGIN is present, else registration when KEY_OPEN_REGISTER is present, else the start
 * fragment with its choices.
 */
package at.valvanix.amliebstenimmer.feature.startscreen;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;
import at.valvanix.amliebstenimmer.feature.login.LoginFragment;
import at.valvanix.amliebstenimmer.feature.registration.RegistrationFragment;

import com.melvitra.support.application.CoreActivity;

/**
 * Implementation of an activity where the user can choose how to proceed
 * with the app.
 *
 * It provides options to perform a login or registration.
 */
public class StartActivity extends CoreActivity {

    private static final String TAG = "StartActivity";

    /**
     * Only the presence of these extras is checked, never their values; if a caller sets both,
     * login wins because it is tested first.
     */
    public static final String KEY_OPEN_LOGIN = "key_openLogin";
    public static final String KEY_OPEN_REGISTER = "key_openRegister";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        EdgeToEdgeHelper.enableEdgeToEdge(this, true);
        //keep color
        EdgeToEdgeHelper.setStatusBarColor(this, R.color.powderBlue, true);

        setContentView(R.layout.activity_start);

        if (getIntent().hasExtra(KEY_OPEN_LOGIN)) {
            ReschApplication.get().navigator().showFragment(
                    LoginFragment.newInstance(),
                    R.id.container,
                    false,
                    false
            );
        } else if (getIntent().hasExtra(KEY_OPEN_REGISTER)) {
            ReschApplication.get().navigator().showFragment(
                    RegistrationFragment.newInstance(),
                    R.id.container,
                    false,
                    false
            );
        } else {
            ReschApplication.get().navigator().showFragment(
                    StartFragment.newInstance(),
                    R.id.container,
                    false,
                    false
            );
        }
    }
}
