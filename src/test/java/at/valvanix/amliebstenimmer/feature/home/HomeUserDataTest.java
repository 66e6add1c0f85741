/*
 * Checks what MainActivity's home screen does with the customer the shop returns. It covers the
 * greeting, the next-delivery line, the distribution contact saved to preferences, the logout on a
 * refused token, and LoadUser's error when the token is null. Tests create and log in a customer
 * through ShopTest helpers, build the activity, and wait for the expected greeting as the sign
 * that loading has ended.
 */
package at.valvanix.amliebstenimmer.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.ShopTest;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.domain.settings.LoadUser;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HomeUserDataTest extends ShopTest {

    /**
     * This is the application's shared storage, the one the screen fills with contact data and
     * reads the token from.
     */
    private final PreferenceStorageUtil storage = ReschApplication.get().preferenceStorage();

    /**
     * Waits until the greeting shows the expected text, then looks up the requested view.
     * contentEquals compares the CharSequence from getText without converting it.
     */
    private TextView homeView(MainActivity activity, int id, String greeting) {
        TextView greetingOut = activity.findViewById(R.id.out_home_greeting);
        await(() -> greeting.contentEquals(greetingOut.getText()));
        return activity.findViewById(id);
    }

    @Test
    public void homeTabLoadsTheCustomer() {
        addCustomer(EMAIL, true);
        logIn(EMAIL);
        MainActivity activity;
        // the shop answers once it is let go: until then the customer is loading
        synchronized (shop) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_home).getVisibility());
        }

        TextView nextDelivery = homeView(activity, R.id.out_next_delivery, activity.getString(R.string.home_logged_in, "Anna"));
        assertEquals(activity.getString(R.string.home_next_delivery, "05.03.2026"), nextDelivery.getText().toString());
        assertEquals("office@shop.test", storage.getDistributionMail());
        assertEquals("+43 1 234", storage.getDistributionPhone());
    }

    @Test
    public void customerWithoutCustomAttributesLoads() {
        // Without custom attributes the next-delivery line is hidden and no distribution mail is
        // stored.
        addCustomer(EMAIL, false);
        logIn(EMAIL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView nextDelivery = homeView(activity, R.id.out_next_delivery, activity.getString(R.string.home_logged_in, "Anna"));
        assertEquals(View.GONE, nextDelivery.getVisibility());
        assertNull(storage.getDistributionMail());
    }

    @Test
    public void refusedTokenLogsOut() {
        // The shop does not know this token. The screen falls back to the logged-out greeting and
        // clears the login.
        storage.saveUserToken("stale");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        homeView(activity, R.id.out_home_greeting, activity.getString(R.string.home_not_logged_in));
        assertFalse(storage.isLoggedIn());
    }

    @Test
    public void missingTokenFailsWithoutRequest() {
        AtomicReference<LoadUser.ResponseValues> error = new AtomicReference<>();
        // LoadUser runs directly with a null token. Only onError records anything, so await ends
        // only on the error path.
        UseCaseHandler.getInstance().execute(new LoadUser(), new LoadUser.RequestValues(null), new UseCase.UseCaseCallback<LoadUser.ResponseValues>() {
            @Override
            public void onSuccess(LoadUser.ResponseValues response) {
            }

            @Override
            public void onError(LoadUser.ResponseValues response) {
                error.set(response);
            }
        });
        await(() -> error.get() != null);

        // For the missing token the test expects error code 0 and no message.
        assertEquals(0, error.get().errorCode());
        assertNull(error.get().errorMessage());
    }
}
