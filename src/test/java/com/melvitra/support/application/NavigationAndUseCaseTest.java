/*
 * One Robolectric test showing that presenters navigate through whichever activity is currently in
 * front. Two StartActivity instances are built. The first opens the login fragment and is then
 * stopped, after which the second opens registration in its own container. Once the first resumes,
 * back and the social login button act on it again, and a started SocialLoginActivity ends the
 * test.
 */
package com.melvitra.support.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.feature.login.LoginFragment;
import at.valvanix.amliebstenimmer.feature.login.social.SocialLoginActivity;
import at.valvanix.amliebstenimmer.feature.registration.RegistrationFragment;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;

/** The support core as the app joins it: CoreActivity and the app's navigator. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndUseCaseTest {

    @Test
    public void presentersNavigateThroughTheActivityInFront() {
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        first.get().findViewById(R.id.action_login).performClick();
        // Fragment transactions run on the main looper, so it is idled before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        // another activity comes to the front: navigation goes through it, and back to the first on resume
        ActivityController<StartActivity> second = Robolectric.buildActivity(StartActivity.class).setup();
        // Stopping the first activity leaves the second as the one in front.
        first.pause().stop();
        second.get().findViewById(R.id.action_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegistrationFragment);

        second.pause().stop();
        first.restart().resume();
        // Back pops the login fragment, so the start screen's social login button can be clicked
        // again.
        first.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        first.get().findViewById(R.id.action_social_login).performClick();
        assertEquals(SocialLoginActivity.class.getName(),
                shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
