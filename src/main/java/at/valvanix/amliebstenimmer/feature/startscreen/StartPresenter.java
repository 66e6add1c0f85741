/*
 * Turns start-screen choices into navigation through the application navigator: login and
 * registration ask it to show a new fragment in R.id.container, and social login starts
 * SocialLoginActivity with a null second argument. The view from takeView is held until dropView
 * sets it back to null.
 */
package at.valvanix.amliebstenimmer.feature.startscreen;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.feature.login.LoginFragment;
import at.valvanix.amliebstenimmer.feature.login.social.SocialLoginActivity;
import at.valvanix.amliebstenimmer.feature.registration.RegistrationFragment;

/**
 * Implementation for Start Screen
 */

public class StartPresenter implements StartContract.Presenter {

    private StartContract.View view;

    public static StartPresenter newInstance() {
        return new StartPresenter();
    }

    @Override
    public void openLogin() {
        // Same container as the initial fragments in StartActivity, but the third argument is true
        // here where the activity passes false.
        ReschApplication
                .get()
                .navigator()
                .showFragment(
                        LoginFragment.newInstance(),
                        R.id.container,
                        true,
                        false
                );
    }

    @Override
    public void openRegistration() {
        ReschApplication
                .get()
                .navigator()
                .showFragment(
                        RegistrationFragment.newInstance(),
                        R.id.container,
                        true,
                        false
                );
    }

    @Override
    public void openSocialLogin() {
        // Opens a separate activity rather than a fragment in this screen's container.
        ReschApplication
                .get()
                .navigator()
                .startActivity(
                        SocialLoginActivity.class,
                        null
                );
    }

    @Override
    public void takeView(StartContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }
}
