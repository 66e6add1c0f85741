/*
 * Tests the login screen opened from StartActivity against the ShopTest shop. It covers a login
 * that stores the token and starts MainActivity, errors for empty fields, a toast for a wrong
 * password, and the password-reset dialog's outcome. Each test starts from the form set up in
 * openLogin and submits through the same action_login view. It then waits for the asynchronous
 * result to reach views, toasts or dialogs.
 */
package at.valvanix.amliebstenimmer.feature.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.ShopTest;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The results reach views and toasts, so these fail when use-case callbacks leave the main thread. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends ShopTest {

    private StartActivity activity;

    @Before
    public void openLogin() {
        // A customer with EMAIL exists before each test, so the correct password and a reset for
        // EMAIL succeed.
        addCustomer(EMAIL, true);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.action_login).performClick();
        // The test waits for the forgot-password action as the sign that the login form has
        // replaced the start screen.
        await(() -> activity.findViewById(R.id.action_forgot_password) != null);
    }

    /**
     * Fills both fields and clicks action_login, which now submits the form. Idling the main
     * looper runs the click's queued work, while server results still need await.
     */
    private void login(String email, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.action_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSavesTokenAndOpensMain() {
        login(EMAIL, PASSWORD);
        // After a successful login the start activity finishes, and its next started intent names
        // MainActivity.
        await(activity::isFinishing);

        assertTrue(ReschApplication.get().preferenceStorage().isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        login("", PASSWORD);
        assertEquals(activity.getString(R.string.login_email_empty), ((TextInputLayout) activity.findViewById(R.id.input_email_layout)).getError());

        // Once the email is filled, its error is cleared on the next submit, while the empty
        // password now shows its own error.
        login(EMAIL, "");
        assertNull(((TextInputLayout) activity.findViewById(R.id.input_email_layout)).getError());
        assertEquals(activity.getString(R.string.login_password_empty), ((TextInputLayout) activity.findViewById(R.id.input_password_layout)).getError());
    }

    @Test
    public void wrongPasswordShowsFailure() {
        login(EMAIL, "falsch");
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.login_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ReschApplication.get().preferenceStorage().isLoggedIn());
    }

    @Test
    public void passwordResetShowsSuccessOrFailure() {
        assertEquals(activity.getString(R.string.login_dialog_title_password_reset_success), resetPassword(EMAIL));
        assertEquals(activity.getString(R.string.login_dialog_title_password_reset_failure), resetPassword("unknown@shop.test"));
    }

    /**
     * Opens the forgot-password dialog, enters the email, confirms, and waits until a different
     * dialog is the latest. It then returns that dialog's title. The != compares references, so it
     * detects the new dialog even though both are AlertDialogs.
     */
    private CharSequence resetPassword(String email) {
        activity.findViewById(R.id.action_forgot_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_forgot_password_email)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }
}
