/*
 * Drives DetailResponseCallback, ListResponseCallback and PlainResponseCallback with real Retrofit
 * calls against a MockWebServer, using Gson to read the bodies into ApiDetailResponse,
 * ApiListResponse and ApiResponse envelopes. Each test queues HTTP answers and enqueues a call
 * with a callback whose listener completes a CompletableFuture. It then checks the item or list
 * and the info object passed with it. The boolean given to each callback decides whether the
 * envelope's own status code counts. With true, an envelope error or a missing status fails; with
 * false, an HTTP 200 is accepted whatever the envelope says.
 */
package com.melvitra.support.webservices.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitra.support.webservices.ApiDetailResponse;
import com.melvitra.support.webservices.ApiListResponse;
import com.melvitra.support.webservices.ApiModel;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.DetailLoadedCallback;
import com.melvitra.support.webservices.v2.ListLoadedCallback;
import com.melvitra.support.webservices.v2.PlainLoadedCallback;
import com.melvitra.support.webservices.v2.domain.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbacksTest {

    /**
     * A fresh server per test instance, bound in startServer and shut down in stopServer.
     */
    private final MockWebServer server = new MockWebServer();
    private BakeryApi api;

    @Before
    public void startServer() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The base URL "/" lets BakeryApi's relative @GET paths resolve on the mock server.
        api = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(BakeryApi.class);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void detailEnvelopeReachesOnItem() throws Exception {
        answer(200, "{\"status\":200,\"message\":\"ok\",\"detail\":{\"name\":\"Rye\"}}");
        CompletableFuture<Object[]> loaded = new CompletableFuture<>();
        // The detail listener gets the item and its info; both go into one Object[] so a single
        // future can carry them.
        api.bread().enqueue(new DetailResponseCallback<Bread, Bread>(true, (item, info) -> loaded.complete(new Object[]{item, info})));

        Object[] answer = loaded.get(10, TimeUnit.SECONDS);
        DetailLoadedCallback.DetailResponseInfo info = (DetailLoadedCallback.DetailResponseInfo) answer[1];
        assertEquals("Rye", ((Bread) answer[0]).name);
        assertTrue(info.isSuccessful());
        assertEquals(200, info.melvitraStatusCode());
        assertEquals("ok", info.errorMessage());
    }

    @Test
    public void listEnvelopeReachesOnListWithItsPaging() throws Exception {
        answer(200, "{\"statuscode\":200,\"listresponse\":[{\"name\":\"Rye\"},{\"name\":\"Spelt\"}],\"overallsize\":7,\"limit\":2,\"offset\":4}");
        // The list helper blocks until the listener runs and returns the list and its info in that
        // order.
        Object[] answer = list(new CompletableFuture<>(), true);

        ListLoadedCallback.ListResponseInfo info = (ListLoadedCallback.ListResponseInfo) answer[1];
        assertEquals("Spelt", ((List<Bread>) answer[0]).get(1).name);
        assertTrue(info.isSuccessful());
        assertEquals(7, info.overallSize());
        assertEquals(2, info.limit());
        assertEquals(4, info.offset());
    }

    @Test
    public void plainEnvelopeReachesOnLoaded() throws Exception {
        answer(200, "{\"statuscode\":200}");
        PlainLoadedCallback.PlainResponseInfo info = plain(true);

        assertTrue(info.isSuccessful());
        assertEquals(200, info.melvitraStatusCode());
    }

    @Test
    public void httpErrorAndEnvelopeErrorReachTheListenersAsFailed() throws Exception {
        // A 503 with a plain-text body is expected to report failure, the HTTP code and the raw
        // body as its error message.
        answer(503, "Oven service down");
        ListLoadedCallback.ListResponseInfo listInfo = (ListLoadedCallback.ListResponseInfo) list(new CompletableFuture<>(), true)[1];
        assertTrue(listInfo.failed());
        assertEquals(503, listInfo.httpStatusCode());
        assertEquals("Oven service down", listInfo.errorMessage());

        // HTTP 200 but envelope status 404: with the status code in use, the item is expected to
        // be null and the envelope's code and message to be reported.
        answer(200, "{\"statuscode\":404,\"errormessage\":\"Bread not found\"}");
        CompletableFuture<Object[]> loaded = new CompletableFuture<>();
        api.bread().enqueue(new DetailResponseCallback<Bread, Bread>(true, (item, info) -> loaded.complete(new Object[]{item, info})));
        Object[] answer = loaded.get(10, TimeUnit.SECONDS);
        DetailLoadedCallback.DetailResponseInfo info = (DetailLoadedCallback.DetailResponseInfo) answer[1];
        assertNull(answer[0]);
        assertTrue(info.failed());
        assertEquals(404, info.melvitraStatusCode());
        assertEquals("Bread not found", info.errorMessage());
    }

    @Test
    public void statusCodeModeFailsAnEnvelopeErrorThatPlainHttpModeAccepts() throws Exception {
        // Queued twice because plain() is called twice; MockWebServer serves the answers in order,
        // one per call.
        answer(200, "{\"statuscode\":500,\"errormessage\":\"Oven busy\"}");
        answer(200, "{\"statuscode\":500,\"errormessage\":\"Oven busy\"}");

        assertTrue(plain(true).failed());
        // With false only HTTP status decides, so the same envelope counts as successful yet still
        // carries its errormessage.
        PlainLoadedCallback.PlainResponseInfo plainHttp = plain(false);
        assertTrue(plainHttp.isSuccessful());
        assertEquals("Oven busy", plainHttp.errorMessage());
    }

    @Test
    public void envelopeWithoutStatusFailsAndItsMissingFieldsReadAsDefaults() throws Exception {
        // Two empty envelopes, one for each list call below.
        answer(200, "{}");
        answer(200, "{}");

        // Without a statuscode, the status-code mode is expected to fail.
        assertTrue(((ListLoadedCallback.ListResponseInfo) list(new CompletableFuture<>(), true)[1]).failed());
        Object[] answer = list(new CompletableFuture<>(), false);
        ListLoadedCallback.ListResponseInfo info = (ListLoadedCallback.ListResponseInfo) answer[1];
        assertTrue(info.isSuccessful());
        // A missing list is expected to read as an empty list rather than null, and a missing
        // overallsize as -1.
        assertTrue(((List<?>) answer[0]).isEmpty());
        assertEquals(-1, info.overallSize());
    }

    /**
     * MockWebServer serves queued responses first in, first out, whatever the request path.
     */
    private void answer(int httpCode, String body) {
        server.enqueue(new MockResponse().setResponseCode(httpCode).setBody(body));
    }

    /**
     * Waits up to 10 seconds for the listener, which hands back the list and its info.
     */
    private Object[] list(CompletableFuture<Object[]> loaded, boolean useMelvitraStatusCode) throws Exception {
        api.breads().enqueue(new ListResponseCallback<Bread, Bread>(useMelvitraStatusCode, (list, info) -> loaded.complete(new Object[]{list, info})));
        return loaded.get(10, TimeUnit.SECONDS);
    }

    private PlainLoadedCallback.PlainResponseInfo plain(boolean useMelvitraStatusCode) throws Exception {
        CompletableFuture<PlainLoadedCallback.PlainResponseInfo> loaded = new CompletableFuture<>();
        // The plain listener takes only the info, so the future's complete method serves as the
        // listener directly.
        api.order().enqueue(new PlainResponseCallback(useMelvitraStatusCode, loaded::complete));
        return loaded.get(10, TimeUnit.SECONDS);
    }

    /**
     * A test-only Retrofit interface with one endpoint per envelope kind: detail, list and plain.
     */
    interface BakeryApi {
        @GET("bread")
        Call<ApiDetailResponse<Bread>> bread();

        @GET("breads")
        Call<ApiListResponse<Bread>> breads();

        @GET("order")
        Call<ApiResponse> order();
    }

    /**
     * The model for both type arguments of the callbacks; Gson fills name from the JSON key of the
     * same name.
     */
    static class Bread extends ApiModel implements Item {
        String name;
    }
}
