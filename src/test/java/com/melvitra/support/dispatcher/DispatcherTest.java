/*
 * Tests the Dispatcher against two local DispatchServer instances that both know client 7, the
 * slow one held back by answerAfter(300), plus candidate URLs that refuse connections or serve
 * incomplete envelopes. Each test builds a Dispatcher through dispatcher(), whose Config supplies
 * the client id and the candidate list. It then runs the Dispatcher on a helper thread through
 * dispatch() and turns the callback's arguments into an Outcome. findFastestCandidate is expected
 * to pick the quickest answer and report every candidate. useWebserviceVersion2 is expected to
 * take the first listed candidate that succeeds, and the tryAllCandidates cases are expected to
 * fail with an error code per candidate.
 */
package com.melvitra.support.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own pair of
     * servers, started in startServers and stopped in stopServers.
     */
    private final DispatchServer slowServer = new DispatchServer();
    private final DispatchServer fastServer = new DispatchServer();

    @Before
    public void startServers() throws Exception {
        slowServer.start().addClient(7, "Slow bakery", "1.4", "140");
        // The delay makes the slow server answer after the fast one, and the tests rely on that
        // gap to tell "fastest wins" from "first listed wins".
        slowServer.answerAfter(300);
        fastServer.start().addClient(7, "Fast bakery", "2.0", "201");
    }

    @After
    public void stopServers() throws Exception {
        slowServer.stop();
        fastServer.stop();
    }

    @Test
    public void findsTheFastestCandidateAndReportsEveryCandidate() throws Exception {
        // Nothing listens on this port, so the request to it is expected to fail as CALL_FAILURE.
        String unreachable = unreachableUrl();
        // Candidates are listed as unreachable, slow, fast; the fast one is expected to win
        // although it comes last.
        Outcome outcome = dispatch(dispatcher(7, unreachable, slowServer.url(), fastServer.url()).findFastestCandidate());

        assertEquals(fastServer.url() + "clients/7/", outcome.serverUrl);
        assertEquals("Fast bakery 2.0 201", outcome.title + " " + outcome.version + " " + outcome.build);
        // One Result per candidate, the failed and the slower ones included, not only the winner.
        assertEquals(3, outcome.results.size());
        Dispatcher.Result failed = result(outcome, unreachable);
        assertEquals(DispatchWebservice.ErrorCode.CALL_FAILURE, failed.errorCode());
        assertEquals("Not available", failed.title());
        assertEquals("Slow bakery", result(outcome, slowServer.url()).title());
    }

    @Test
    public void version2TakesTheFirstSuccessfulCandidate() throws Exception {
        // Slow is listed first here, and version 2 is expected to take it despite its delay and to
        // report only that one Result.
        Outcome outcome = dispatch(dispatcher(7, slowServer.url(), fastServer.url()).useWebserviceVersion2());

        assertEquals(slowServer.url() + "clients/7/", outcome.serverUrl);
        assertEquals("Slow bakery 1.4 140", outcome.title + " " + outcome.version + " " + outcome.build);
        assertEquals(1, outcome.results.size());
    }

    @Test
    public void failsForAnUnknownClientAndAnUnreachableCandidate() throws Exception {
        String unreachable = unreachableUrl();
        // fastServer only knows client 7, so it answers for client 8 but is expected as
        // RESPONSE_ERROR; with no candidate left, onDispatchFailure leaves serverUrl null.
        Outcome outcome = dispatch(dispatcher(8, unreachable, fastServer.url()).tryAllCandidates());

        assertNull(outcome.serverUrl);
        assertEquals(DispatchWebservice.ErrorCode.CALL_FAILURE, result(outcome, unreachable).errorCode());
        assertEquals(DispatchWebservice.ErrorCode.RESPONSE_ERROR, result(outcome, fastServer.url()).errorCode());
    }

    @Test
    public void failsForDispatchEnvelopesWithoutStatusCodeOrServerUrl() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer hands out enqueued responses in the order requests arrive, whatever the
        // path; the /a/ and /b/ paths only make two distinct candidate URLs.
        server.enqueue(new MockResponse().setBody("{\"detailresponse\":{\"serverurl\":\"" + fastServer.url() + "clients/7/\"}}"));
        server.enqueue(new MockResponse().setBody("{\"statuscode\":200,\"detailresponse\":{}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String noStatus = server.url("/a/").toString();
        String noServerUrl = server.url("/b/").toString();

        Outcome outcome = dispatch(dispatcher(7, noStatus, noServerUrl).tryAllCandidates());
        // Shut down only now, since dispatch has returned by this point and no candidate request
        // is still pending.
        server.shutdown();

        assertNull(outcome.serverUrl);
        assertEquals(DispatchWebservice.ErrorCode.RESPONSE_ERROR, result(outcome, noStatus).errorCode());
        // An envelope with a status but no serverurl is expected to give a Result without a
        // dispatched URL.
        assertNull(result(outcome, noServerUrl).dispatchedUrl());
    }

    @Test
    public void systemInfoReportsTitleVersionAndBuildOrNull() throws Exception {
        Dispatcher dispatcher = dispatcher(7);
        CompletableFuture<Dispatcher.SystemInfo> found = new CompletableFuture<>();
        CompletableFuture<Dispatcher.SystemInfo> missing = new CompletableFuture<>();

        // systemInfo answers through a callback, so each future is completed from it and read with
        // a timeout; the unreachable URL is expected to give null rather than an exception.
        dispatcher.systemInfo(fastServer.url() + "clients/7/", found::complete);
        dispatcher.systemInfo(unreachableUrl(), missing::complete);

        assertEquals("Fast bakery, version 2.0, build 201", found.get(10, TimeUnit.SECONDS).toString());
        assertNull(missing.get(10, TimeUnit.SECONDS));
    }

    private static Dispatcher dispatcher(int clientId, String... candidates) {
        // Uses Robolectric's application context; Arrays.asList wraps the varargs array as a
        // fixed-size list.
        return Dispatcher.create(RuntimeEnvironment.getApplication(), new Dispatcher.Config() {
            @Override
            public Integer clientId() {
                return clientId;
            }

            @Override
            public List<String> candidates() {
                return Arrays.asList(candidates);
            }
        });
    }

    /**
     * Dispatches off the main thread, since dispatch blocks until every answer is in.
     */
    private static Outcome dispatch(Dispatcher dispatcher) throws Exception {
        CompletableFuture<Outcome> outcome = new CompletableFuture<>();
        // The callback completes the future from whichever thread the Dispatcher calls it on;
        // success and failure both end as one Outcome.
        new Thread(() -> dispatcher.dispatch(new Dispatcher.Callback() {
            @Override
            public void onDispatchSuccess(String serverUrl, String title, String version, String build, long duration, List<Dispatcher.Result> results) {
                outcome.complete(new Outcome(serverUrl, title, version, build, results));
            }

            @Override
            public void onDispatchFailure(List<Dispatcher.Result> results) {
                // Failure carries only the results, so a null serverUrl in the Outcome marks a
                // failed dispatch.
                outcome.complete(new Outcome(null, null, null, null, results));
            }
        })).start();
        // The 20-second bound turns a dispatch that never calls back into a TimeoutException
        // instead of a hung test.
        return outcome.get(20, TimeUnit.SECONDS);
    }

    private static Dispatcher.Result result(Outcome outcome, String candidate) {
        // Matches the exact candidate string, so a test must pass the same URL it gave the
        // Dispatcher; an absent candidate throws NoSuchElementException.
        return outcome.results.stream().filter(r -> r.candidate().equals(candidate)).findFirst().orElseThrow();
    }

    private static String unreachableUrl() throws Exception {
        // Port 0 lets the system pick a free loopback port; try-with-resources closes the socket
        // before the URL is used, so connections there are expected to be refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private record Outcome(String serverUrl, String title, String version, String build, List<Dispatcher.Result> results) {
    }
}
