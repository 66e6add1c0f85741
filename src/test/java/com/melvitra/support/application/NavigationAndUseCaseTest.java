package com.melvitra.support.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.feature.login.LoginContract;
import at.valvanix.amliebstenimmer.feature.login.LoginFragment;
import at.valvanix.amliebstenimmer.feature.login.LoginPresenter;
import at.valvanix.amliebstenimmer.feature.login.social.SocialLoginActivity;
import at.valvanix.amliebstenimmer.feature.registration.RegistrationFragment;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;
import at.valvanix.amliebstenimmer.stubs.ShopBackendStub;

/** The support core as the app joins it: CoreActivity, the app's navigator, UseCaseHandler. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndUseCaseTest {

    @Test
    public void presentersNavigateThroughTheActivityInFront() {
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        first.get().findViewById(R.id.action_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        // another activity comes to the front: navigation goes through it, and back to the first on resume
        ActivityController<StartActivity> second = Robolectric.buildActivity(StartActivity.class).setup();
        first.pause().stop();
        second.get().findViewById(R.id.action_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegistrationFragment);

        second.pause().stop();
        first.restart().resume();
        first.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        first.get().findViewById(R.id.action_social_login).performClick();
        assertEquals(SocialLoginActivity.class.getName(),
                shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records what the presenter tells its view, and on which thread. */
    private static class RecordingView implements LoginContract.View {
        final List<String> calls = new ArrayList<>();

        private void record(String call) {
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
        }

        @Override public void openForgotPasswordDialog() { record("openForgotPasswordDialog"); }
        @Override public void resetPasswordSuccess() { record("resetPasswordSuccess"); }
        @Override public void resetPasswordFailed() { record("resetPasswordFailed"); }
        @Override public void showEmptyEmailError() { record("showEmptyEmailError"); }
        @Override public void showEmptyPasswordError() { record("showEmptyPasswordError"); }
        @Override public void showLoginError() { record("showLoginError"); }
        @Override public void showProgress(boolean show) { record("showProgress " + show); }
        @Override public void loginSuccess(String token) { record("loginSuccess " + (token != null)); }
    }

    private static void awaitCalls(RecordingView view, int count) throws InterruptedException {
        for (int i = 0; i < 1500 && view.calls.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void useCaseResultsAndErrorsReachThePresenterOnTheMainThread() throws Exception {
        try (ShopBackendStub shop = new ShopBackendStub(38461, "shop", "shop-secret", "Magento/2.4", "")) {
            JsonObject customer = new JsonObject();
            customer.addProperty("email", "anna@example.com");
            shop.addCustomer(customer, "secret123");
            LoginPresenter presenter = LoginPresenter.newInstance();
            RecordingView view = new RecordingView();
            presenter.takeView(view);

            presenter.login("anna@example.com", "secret123");
            awaitCalls(view, 3);
            presenter.login("anna@example.com", "wrong");
            awaitCalls(view, 6);

            assertEquals(List.of("showProgress true", "showProgress false", "loginSuccess true",
                    "showProgress true", "showProgress false", "showLoginError"), view.calls);
        }
    }
}
