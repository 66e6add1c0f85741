/*
 * End-to-end Robolectric tests of the push library as the app wires it in. They cover
 * registration, token refresh and unregistration, notifications built from data messages, tracking
 * of received, opened and dismissed events, the inbox, channel settings and parsing of item lists.
 * Each test gets a fresh PushBackendStub, created before the test and closed after it, keyed with
 * the app's push_api_key and offering the news and offers channels. Work finishes asynchronously,
 * so waitFor pumps the main looper and its clock in short steps until a condition holds. Messages
 * come from push.send, and deliver hands their data map to DefaultFirebaseMessagingService as
 * Firebase would. Extending ShopTest supplies EMAIL, addCustomer and logIn for the logged-in
 * flows.
 */
package com.melvitra.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvitra.notification.Notifications;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.ShopTest;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.Sha512EncryptionUtil;
import at.valvanix.amliebstenimmer.feature.inbox.InboxActivity;
import at.valvanix.amliebstenimmer.startup.StartupActivity;
import at.valvanix.amliebstenimmer.stubs.PushBackendStub;

/** The push jobs, from the app's own joins, against the push backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ShopTest {

    /**
     * Link placed in every interaction payload, and handsOn compares the link carried by a tapped
     * intent against it.
     */
    private static final String LINK = "http://127.0.0.1:38461/bread/";

    private PushBackendStub push;

    @Before
    public void startBackend() throws Exception {
        // The key comes from the app's own resources; aRefusedOrKeylessRegistrationEndsInError
        // shows that a backend with a different key refuses registration.
        push = new PushBackendStub(38552, app().getString(R.string.push_api_key), "news", "offers");
    }

    @After
    public void stopPushBackend() throws Exception {
        push.close();
    }

    private static ReschApplication app() {
        return ReschApplication.get();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // At most 1500 rounds, each advancing the looper clock by 100 ms and sleeping 20 ms of
        // real time. That is about 30 seconds of sleep in all, so posted and delayed callbacks get
        // clock time while background threads get real time.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        // The condition is checked once more after the loop, so a timeout fails with the given
        // description.
        assertTrue(what, condition.getAsBoolean());
    }

    private static String state() {
        // Reads the registration state the library stores, such as registering_user,
        // user_registered, unregistered or error; it is null while nothing has been stored.
        return app().getSharedPreferences("cloud-messaging-registration", Context.MODE_PRIVATE).getString("state", null);
    }

    /** Logs the shop customer in and opens the main screen, whose Home tab loads the user. */
    private MainActivity logInAndOpenHome() throws Exception {
        // Creates the shop customer with EMAIL first and then logs in with that same address.
        addCustomer(EMAIL, false);
        logIn(EMAIL);
        // Opening the main screen is what starts registration here, so the wait lasts through both
        // a missing state and the in-progress registering_user state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("registration done", () -> state() != null && !"registering_user".equals(state()));
        return main;
    }

    /** A logged-in user registered for push, as the Home tab does it. */
    private static void registered() {
        // Skips the shop: a saved token and user make the app logged in, and registerPush starts
        // registration directly.
        app().preferenceStorage().saveUserToken("token");
        app().preferenceStorage().saveUser("Anna", EMAIL, 1, null, null);
        app().registerPush();
        // Only user_registered ends the wait, so an error state runs into the timeout.
        waitFor("registered", () -> "user_registered".equals(state()));
    }

    private String uid() {
        // Reads the first recipient the backend holds; callers use it only after registration,
        // when that list has an entry.
        return push.recipients().get(0).get("uid").getAsString();
    }

    private static JsonArray interactions() {
        // Two interactions with the same link: the one named default becomes the tap action
        // (openShop) and the other a notification button (openWeb), as the notification tests
        // check.
        return JsonParser.parseString("[{\"name\":\"default\",\"action\":\"openShop\",\"custom\":{\"link\":\"" + LINK + "\"}},"
                + "{\"name\":\"Read more\",\"action\":\"openWeb\",\"custom\":{\"link\":\"" + LINK + "\"}}]").getAsJsonArray();
    }

    /** Plays Firebase: hands the message data to the app's messaging service and waits for its notification. */
    private static Notification deliver(Map<String, String> data) {
        Bundle bundle = new Bundle();
        // A sender field is set first, and then the data map's entries are added as plain strings.
        bundle.putString("from", "1234567890");
        data.forEach(bundle::putString);
        // setupService builds the service with a context attached, and the notification may appear
        // only later, hence the wait below.
        Robolectric.setupService(DefaultFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Exactly one notification is expected, so callers must start with an empty notification
        // manager.
        waitFor("notification shown", () -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private BooleanSupplier tracked(String messageId, String status) {
        // Matches a tracking event the backend received by its message id and by a status string
        // such as received, opened or dismissed.
        return () -> push.events().stream().anyMatch(e -> e.get("itemid").getAsString().equals(messageId) && e.get("status").getAsString().equals(status));
    }

    private static boolean handsOn(Intent intent, String action) {
        // The callback checks the action and link from the push data the handler reads out of the
        // intent, and the callers assert a true result only when both match.
        return Notifications.handler().handleIntent(intent, data -> action.equals(data.action()) && LINK.equals(data.data().get("link")));
    }

    @Test
    public void registersTheUserUpdatesTheTokenAndUnregistersOnLogout() throws Exception {
        // an observer may leave from its callback, and the others are still told
        List<String> told = new ArrayList<>();
        // Unregistering from inside onStateChanged changes the observer list while the list is
        // being notified.
        CustomerPortalBuilder.get().registerObserver(new CustomerPortal.RegistrationObserver() {
            public void onStateChanged(String state) { CustomerPortalBuilder.get().unregisterObserver(this); }
        });
        // A method reference is accepted because RegistrationObserver has a single abstract method
        // that takes the state string.
        CustomerPortalBuilder.get().registerObserver(told::add);
        logInAndOpenHome();
        assertTrue(told.contains("user_registered"));
        assertEquals("user_registered", state());
        JsonObject recipient = push.recipients().get(0);
        // The registration field holds the current Firebase token; getResult only works because
        // the token task has already completed during registration.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), recipient.get("registration").getAsString());
        assertEquals(Locale.getDefault().getLanguage(), recipient.get("language").getAsString());
        assertEquals("at.valvanix.amliebstenimmer", recipient.getAsJsonObject("meta").get("applicationId").getAsString());
        // The uid is a double hash: the app's SHA-512 string of the email, hashed again by the
        // library's sha512 with a null second argument.
        assertEquals(HashUtilKt.sha512(Sha512EncryptionUtil.getSha512EncryptedString(EMAIL), null), recipient.get("uid").getAsString());

        // A new token from the platform must replace the registration value of the existing
        // recipient rather than adding a new one.
        Robolectric.setupService(DefaultFirebaseMessagingService.class).onNewToken("token-2");
        waitFor("token updated", () -> "token-2".equals(push.recipients().get(0).get("registration").getAsString()));
        // the update's answer reaches the library a moment after the backend has it
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Clearing the stored user is what triggers unregistration: the backend drops the
        // recipient and the state becomes unregistered.
        app().preferenceStorage().clearUser(false);
        waitFor("unregistered", () -> push.recipients().isEmpty() && "unregistered".equals(state()));
    }

    @Test
    public void aDataMessageBecomesANotificationWithButtonsAndImage() {
        registered();
        // The last argument names an image, which turns the notification into big picture style.
        Map<String, String> data = push.send(uid(), "Fresh rolls", "Back in the shop", interactions(), "rolls.png");
        Notification notification = deliver(data);
        // The channel id is the app name resource rather than a fixed string.
        assertEquals(app().getString(R.string.app_name), notification.getChannelId());
        assertEquals("Fresh rolls", notification.extras.getString(Notification.EXTRA_TITLE));
        // Only one button exists, because the default interaction becomes the tap target and not a
        // button.
        assertEquals(1, notification.actions.length);
        assertEquals("Read more", notification.actions[0].title.toString());
        assertEquals("android.app.Notification$BigPictureStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // Receipt is tracked under the msgid from the data map.
        waitFor("received tracked", tracked(data.get("msgid"), "received"));
    }

    @Test
    public void aTapOpensTheAppThroughTheProxyWithThePushExtras() {
        registered();
        Map<String, String> data = push.send(uid(), "Fresh rolls", "Back in the shop", interactions(), null);
        Notification notification = deliver(data);
        // getSavedIntent unwraps each PendingIntent to the intent it would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Intent button = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // create alone is enough, since the proxy's launch intent is already recorded once create
        // has run.
        NotificationProxy proxy = Robolectric.buildActivity(NotificationProxy.class, tap).create().get();

        Intent start = shadowOf(proxy).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), start.getComponent().getClassName());
        // The proxy forwards the title under the notification title key, together with push data
        // that handsOn can read.
        assertEquals("Fresh rolls", start.getStringExtra("com.melvitra.customerportal.notification.TITLE"));
        assertTrue(handsOn(start, "openShop"));
        // Opening a notification removes it from the manager.
        assertEquals(0, shadowOf(app().getSystemService(NotificationManager.class)).size());
        waitFor("opened tracked", tracked(data.get("msgid"), "opened"));

        proxy = Robolectric.buildActivity(NotificationProxy.class, button).create().get();
        // The button's intent carries the openWeb interaction instead of the default one.
        assertTrue(handsOn(shadowOf(proxy).getNextStartedActivity(), "openWeb"));
    }

    @Test
    public void dismissingANotificationIsTracked() throws Exception {
        registered();
        Map<String, String> data = push.send(uid(), "Fresh rolls", "Back in the shop", null, null);
        // deleteIntent is what the system sends when a notification is swiped away, so sending it
        // directly stands in for the dismissal.
        deliver(data).deleteIntent.send();
        waitFor("dismissed tracked", tracked(data.get("msgid"), "dismissed"));
    }

    @Test
    public void cachedEventsReachTheBackendAndLeaveTheCache() {
        Context context = app();
        // nanoTime gives each event its own id, so events can be counted one by one.
        String received = "m-" + System.nanoTime();
        new NotificationTracker(context).track(context, received, Tracking.Status.RECEIVED, null);
        new NotificationTracker(context).track(context, "m-" + System.nanoTime(), Tracking.Status.OPENED, "openShop");
        waitFor("cached events sent", tracked(received, "received"));
        // the upload's callback clears the cache; an event tracked before that would be cleared too
        try { Thread.sleep(300); } catch (InterruptedException ignored) { }
        // Counts how many times the first event has reached the backend so far.
        long sent = push.events().stream().filter(e -> e.get("itemid").getAsString().equals(received)).count();

        String dismissed = "m-" + System.nanoTime();
        new NotificationTracker(context).track(context, dismissed, Tracking.Status.DISMISSED, null);
        waitFor("next event sent", tracked(dismissed, "dismissed"));
        // Uploading the next event must not resend the first one; its count stays the same, which
        // shows it left the cache.
        assertEquals(sent, push.events().stream().filter(e -> e.get("itemid").getAsString().equals(received)).count());
    }

    @Test
    public void moreOpensTheInboxWhoseMessagesOpenAsAPushTapWould() throws Exception {
        MainActivity main = logInAndOpenHome();
        // Both messages are sent but never delivered to the device, so the inbox has to load them
        // from the backend history.
        push.send(uid(), "Fresh rolls", "Back in the shop", interactions(), null);
        push.send(uid(), "Oven tips", "Clean the door", null, null);
        // Switches to the settings tab; the looper is idled so the tab's view, including the inbox
        // entry, exists before the click.
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.action_settings_inbox).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, open).setup().get();
        ListView list = inbox.findViewById(R.id.inbox_list);
        waitFor("history shown", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 1 holds the second message sent.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Oven tips", row.<TextView>findViewById(android.R.id.text1).getText().toString());
        assertEquals("Clean the door", row.<TextView>findViewById(android.R.id.text2).getText().toString());

        // The first message has interactions, so clicking it starts the launcher just as a
        // notification tap would.
        shadowOf(list).performItemClick(0);
        Intent start = shadowOf(inbox).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(handsOn(start, "openShop"));
        shadowOf(list).performItemClick(1);
        // The second message has no interactions, so clicking it starts nothing.
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void anEmptyHistoryAndAFailedLoadShowSo() throws Exception {
        // No user is registered yet, so loading the history fails and the empty view shows
        // inbox_failed.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = inbox.findViewById(R.id.inbox_empty);
        assertEquals(app().getString(R.string.inbox_failed), empty.getText().toString());

        registered();
        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        TextView none = inbox.findViewById(R.id.inbox_empty);
        // Once registered, the load succeeds but finds no messages, so the empty view becomes
        // visible with inbox_empty.
        waitFor("empty history shown", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.inbox_empty), none.getText().toString());
    }

    @Test
    public void channelChoicesAreReadAndSetAtTheBackend() throws Exception {
        Channels channels = CustomerPortalBuilder.get().channels();
        // Both channels start out enabled.
        assertEquals("news=true offers=true", choices(channels));
        // Only the news entry is passed, and offers keeps its value.
        channels.setChannelSettings(Collections.singletonList(channel("news", false)));
        waitFor("choice kept", () -> choices(channels).equals("news=false offers=true"));

        AtomicReference<Boolean> saved = new AtomicReference<>();
        // Calls the web service directly as well and checks that its callback reports success.
        CustomerPortalBuilder.internal().webService().setChannels(Collections.singletonList(new ChannelBody("offers", false)),
                (success, message) -> saved.set(success));
        waitFor("setting answered", () -> saved.get() != null);
        assertTrue(saved.get());
    }

    private static String choices(Channels channels) {
        List<String> result = new ArrayList<>();
        // getChannels answers through a callback, and the latch blocks this thread for up to five
        // seconds until the list has been collected.
        CountDownLatch loaded = new CountDownLatch(1);
        channels.getChannels(list -> {
            list.forEach(c -> result.add(c.name() + "=" + c.enabled()));
            loaded.countDown();
        });
        try { assertTrue(loaded.await(5, TimeUnit.SECONDS)); } catch (InterruptedException e) { throw new AssertionError(e); }
        // Joins name=enabled pairs with spaces, in the order the channels arrive, for example
        // news=true offers=true.
        return String.join(" ", result);
    }

    private static Channels.Channel channel(String name, boolean enabled) {
        // A minimal Channel for setChannelSettings; enabled is boxed because the interface returns
        // Boolean.
        return new Channels.Channel() {
            public String name() { return name; }
            public Boolean enabled() { return enabled; }
        };
    }

    @Test
    public void twoMessagesAtOnceGiveTwoNotifications() {
        registered();
        // Both messages are handed in before any waiting, so the service must show two separate
        // notifications rather than one replacing the other.
        for (String title : new String[]{"Fresh rolls", "Oven tips"}) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "1234567890");
            push.send(uid(), title, "Today", null, null).forEach(bundle::putString);
            Robolectric.setupService(DefaultFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        }
        waitFor("both shown", () -> shadowOf(app().getSystemService(NotificationManager.class)).size() == 2);
    }

    @Test
    public void aListWithoutTypeIsReadAsItsItems() {
        // getApiItem returns null for every item, so the test sees only how many items were read.
        GenericApiModelDeserializer<Object> deserializer = new GenericApiModelDeserializer<Object>(new Gson()) {
            protected Object getApiItem(JsonElement json, Gson gson, int type) { return null; }
        };
        Gson gson = new GsonBuilder().registerTypeAdapter(ServerItem.class, deserializer).create();
        // An object with a list field and no type is expected to come back as a List of its two
        // items.
        Object items = gson.fromJson("{\"list\":[{},{}]}", (Type) ServerItem.class);
        assertEquals(2, ((List<?>) items).size());
    }

    @Test
    public void aMessageWithoutInteractionsOpensThePlainApp() {
        registered();
        Notification notification = deliver(push.send(uid(), "Oven tips", "Clean the door", null, null));
        // Without interactions there are no buttons and no push data in the tap intent, so the
        // handler returns false even with a callback that accepts everything.
        assertNull(notification.actions);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertFalse(Notifications.handler().handleIntent(tap, data -> true));
    }

    @Test
    public void aRefusedOrKeylessRegistrationEndsInError() throws Exception {
        push.close();
        // A backend built with a different key and no channels refuses the app's registration and
        // stores no recipient.
        push = new PushBackendStub(38552, "another-key");
        app().preferenceStorage().saveUser("Anna", EMAIL, 1, null, null);
        app().registerPush();
        waitFor("refused", () -> "error".equals(state()));
        assertTrue(push.recipients().isEmpty());

        push.close();
        // Second case: the backend has the right key, but the config below sends an empty one.
        push = new PushBackendStub(38552, app().getString(R.string.push_api_key));
        CustomerPortal.Config keyless = new CustomerPortal.Config() {
            public String baseUrl() { return app().getString(R.string.push_url); }
            public String apiKey() { return ""; }
            public String appVersion() { return "1.0"; }
        };
        CustomerPortal.MetaInfo user = new CustomerPortal.MetaInfo() {
            public String language() { return "de"; }
            public String userIdentification() { return "user"; }
            public Map<String, String> meta(Map<String, String> custom) { return custom; }
        };
        // Registers directly through a portal built from the keyless config and a provider that
        // returns the user above.
        CustomerPortalBuilder.with(app(), keyless, () -> user, null, false).registration().register();
        waitFor("keyless registration refused", () -> "error".equals(state()));
        assertTrue(push.recipients().isEmpty());
    }
}
