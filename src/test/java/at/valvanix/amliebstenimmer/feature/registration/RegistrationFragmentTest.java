/*
 * Drives the registration form opened from StartActivity. It covers the order in which the form's
 * checks report errors, a valid form creating a shop customer, the newsletter boxes adding a
 * contact, and the server's message for an email already in use. Tests fill the form through type
 * and check and submit with register. They then inspect toasts, dialogs, and the shop and
 * newsletter records from ShopTest.
 */
package at.valvanix.amliebstenimmer.feature.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.ShopTest;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest extends ShopTest {

    /**
     * Hides the EMAIL field of the same name in ShopTest, so this class registers its own address.
     */
    private static final String EMAIL = "neu@shop.test";

    private StartActivity activity;

    @Before
    public void openRegistration() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.action_register).performClick();
        // The test waits for the salutation field as the sign that the registration form is open.
        await(() -> activity.findViewById(R.id.input_anrede) != null);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void check(int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    private void register() {
        // The same action_register id opened the form in openRegistration and submits it here.
        activity.findViewById(R.id.action_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every field and both required boxes with values that pass the form's checks. The
     * newsletter boxes stay unchecked.
     */
    private void fillValidForm(String email) {
        type(R.id.input_anrede, "Frau");
        type(R.id.input_firstname, "Berta");
        type(R.id.input_surname, "Bauer");
        type(R.id.input_email, email);
        type(R.id.input_birthday, "1980-04-12");
        type(R.id.input_password, PASSWORD);
        type(R.id.input_password_confirm, PASSWORD);
        check(R.id.check_accept_privacy);
        check(R.id.check_accept_agb);
    }

    @Test
    public void formChecksShowTheirErrorsInOrder() {
        // Each step fixes the check the last submit complained about, so the next submit reports
        // the following error. Some steps first give a bad value, such as an address without @ or
        // the five-character password abc12.
        Runnable[] fill = {
                () -> type(R.id.input_anrede, "Herr"),
                () -> type(R.id.input_firstname, "Karl"),
                () -> type(R.id.input_surname, "Bauer"),
                () -> type(R.id.input_email, "kein-mail"),
                () -> type(R.id.input_email, EMAIL),
                () -> type(R.id.input_birthday, "1980-04-12"),
                () -> type(R.id.input_password, "abc12"),
                () -> type(R.id.input_password, " abc123 "),
                () -> type(R.id.input_password_confirm, "abc124"),
                () -> type(R.id.input_password_confirm, "abc123"),
                () -> check(R.id.check_accept_privacy),
        };
        // There are twelve errors but only eleven fill steps. The last submit has privacy accepted
        // but still lacks the terms box.
        int[] errors = {
                R.string.register_field_salutation_empty_error,
                R.string.register_field_firstname_empty_error,
                R.string.register_field_lastname_empty_error,
                R.string.register_field_email_empty_error,
                R.string.register_field_email_invalid_error,
                R.string.register_field_birthday_empty_error,
                R.string.register_field_password_empty_error,
                R.string.register_password_to_short_error,
                R.string.register_field_password_confirm_empty_error,
                R.string.register_passwords_not_match_error,
                R.string.register_not_accepted_privacy_condition_error,
                R.string.register_not_accepted_agb_condition_error,
        };
        // Each round submits, compares the latest toast with error i, then runs fill step i. After
        // the padded password and the unpadded confirmation, the test expects the privacy error,
        // not a mismatch.
        for (int i = 0; i < errors.length; i++) {
            register();
            assertEquals(activity.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            if (i < fill.length) {
                fill[i].run();
            }
        }
        // No submit got past the checks, so the shop holds no customer for EMAIL.
        assertNull(shop.customer(EMAIL));
    }

    @Test
    public void validFormCreatesCustomerAndShowsSuccess() {
        fillValidForm(EMAIL);
        register();
        await(() -> ShadowDialog.getLatestDialog() != null);

        // The success dialog's title is read from the appcompat alertTitle view.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.register_dialog_title_register_success), title.getText().toString());
        JsonObject customer = shop.customer(EMAIL);
        assertEquals("Berta", customer.get("firstname").getAsString());
        assertEquals("Bauer", customer.get("lastname").getAsString());
        // The salutation Frau is stored as gender 2. The test expects group_id 4 for the new
        // customer.
        assertEquals(2, customer.get("gender").getAsInt());
        assertEquals("1980-04-12", customer.get("dob").getAsString());
        assertEquals(4, customer.get("group_id").getAsInt());
        assertNull(newsletter.contact(EMAIL));
    }

    @Test
    public void newsletterBoxesAddTheContactToTheirLists() {
        fillValidForm(EMAIL);
        check(R.id.check_accept_newsletter);
        check(R.id.check_accept_newsletter_glutenfree);
        register();
        // The test waits for the newsletter contact itself rather than for the dialog.
        await(() -> newsletter.contact(EMAIL) != null);

        JsonObject contact = newsletter.contact(EMAIL);
        // With both boxes checked, the contact is on lists 6 and 11, and the names are sent as the
        // FNAME and LNAME attributes.
        assertEquals("[6,11]", contact.get("listIds").toString());
        assertEquals("Berta", contact.getAsJsonObject("attributes").get("FNAME").getAsString());
        assertEquals("Bauer", contact.getAsJsonObject("attributes").get("LNAME").getAsString());
    }

    @Test
    public void knownEmailShowsTheServerMessage() {
        // Creating the customer first makes the shop reject the registration, and its error text
        // is shown unchanged in a toast.
        addCustomer(EMAIL, false);
        fillValidForm(EMAIL);
        register();
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("A customer with the email address " + EMAIL + " already exists in an associated website.", ShadowToast.getTextOfLatestToast());
    }
}
