package at.valvanix.amliebstenimmer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.stubs.NewsletterApiStub;
import at.valvanix.amliebstenimmer.stubs.ShopBackendStub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the shop backend and newsletter stand-ins on the ports of the app's settings.
 */
public abstract class ShopTest {

    protected static final String EMAIL = "anna@shop.test";
    protected static final String PASSWORD = "geheim123";

    protected ShopBackendStub shop;
    protected NewsletterApiStub newsletter;

    @Before
    public void startStandIns() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        shop = shopAt("Magento/2.4 (Community)", "http://127.0.0.1/update");
        newsletter = new NewsletterApiStub(Uri.parse(context.getString(R.string.sendinblue_url)).getPort(),
                context.getString(R.string.sendinblue_api_key));
    }

    @After
    public void stopStandIns() throws IOException {
        shop.close();
        newsletter.close();
    }

    /**
     * The shop backend stand-in on the port and with the basic auth of the app's settings.
     */
    public static ShopBackendStub shopAt(String version, String versionLink) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        return new ShopBackendStub(Uri.parse(context.getString(R.string.webservice_url)).getPort(),
                context.getString(R.string.webservice_basic_auth_user), context.getString(R.string.webservice_basic_auth_pw),
                version, versionLink);
    }

    /**
     * Logs the customer in through the app's repository and keeps the token, as the login screen does.
     */
    protected static String logIn(String email) {
        AtomicReference<String> token = new AtomicReference<>();
        ReschApplication.get().repository().login(email, PASSWORD, result -> token.set(result.result()));
        await(() -> token.get() != null);
        ReschApplication.get().preferenceStorage().saveUserToken(token.get());
        return token.get();
    }

    /**
     * A customer as the shop keeps it; with attributes, it has a next delivery date and a
     * distribution office.
     */
    protected void addCustomer(String email, boolean withAttributes) {
        JsonObject customer = JsonParser.parseString("{\"email\":\"" + email + "\",\"firstname\":\"Anna\",\"lastname\":\"Huber\",\"gender\":2}").getAsJsonObject();
        if (withAttributes) {
            customer.add("custom_attributes", JsonParser.parseString("[{\"attribute_code\":\"c_next_tour_date\",\"value\":\"2026-03-05 00:00:00\"}]"));
            customer.add("extension_attributes", JsonParser.parseString("{\"c_distribution_office\":{\"mail\":\"office@shop.test\",\"phone\":\"+43 1 234\"}}"));
        }
        shop.addCustomer(customer, PASSWORD);
    }

    /**
     * Runs the main looper until the condition holds; requests and use cases run on other threads.
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
