/*
 * Checks two OkHttp interceptors together on one client against a local MockWebServer.
 * AppHeaderInterceptor adds language, device id, client id and platform headers, and
 * UserHeaderInterceptor adds the access id and token from a callback. The device id comes from the
 * ANDROID_ID set in startServer, and the client id is the 7 passed to the constructor. An empty
 * access token leaves out the user headers while the app headers stay.
 */
package com.melvitra.support.data.webservice.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorsTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and server.url later builds the matching
        // address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Fixes ANDROID_ID so the device id header has a known value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "oven-phone-1");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void addsAppAndUserHeaders() throws Exception {
        RecordedRequest request = send("42", "t0ken");

        assertEquals(Locale.getDefault().getLanguage(), request.getHeader("Accept-Language"));
        assertEquals("oven-phone-1", request.getHeader("melvitra-Unique-Device-Id"));
        assertEquals("7", request.getHeader("melvitra-Client-Id"));
        assertEquals("3", request.getHeader("melvitra-Platform-Id"));
        assertEquals("42", request.getHeader("melvitra-Access-Id"));
        assertEquals("t0ken", request.getHeader("melvitra-Access-Token"));
    }

    @Test
    public void leavesOutUserHeadersWhenLoggedOut() throws Exception {
        // An empty token suppresses the access id header even though an id is given.
        RecordedRequest request = send("42", "");

        assertEquals("7", request.getHeader("melvitra-Client-Id"));
        assertNull(request.getHeader("melvitra-Access-Id"));
    }

    private RecordedRequest send(String accessId, String accessToken) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AppHeaderInterceptor(context, "7"))
                .addInterceptor(new UserHeaderInterceptor(new UserHeaderInterceptor.AuthenticationCallback() {
                    @Override
                    public String accessId() {
                        return accessId;
                    }

                    @Override
                    public String accessToken() {
                        return accessToken;
                    }
                }))
                .build();
        // A default MockResponse answers 200 with an empty body, so execute returns and close
        // releases the connection.
        server.enqueue(new MockResponse());
        client.newCall(new Request.Builder().url(server.url("/account")).build()).execute().close();
        // takeRequest returns the request as the server received it, after both interceptors have
        // run.
        return server.takeRequest();
    }
}
