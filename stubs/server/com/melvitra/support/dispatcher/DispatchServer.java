/*
 * Stand-in for a dispatch server and the servers it dispatches clients to: a MockWebServer on
 * 127.0.0.1 that computes every answer from the request and the clients added to it.
 * <ul>
 * <li>GET dispatch?client=N (V1) and v2/dispatch?client=N (V2) answer the URL of client N's
 * server, {@code <this server>/clients/N/}, or envelope status 404 for an unknown client.</li>
 * <li>GET clients/N/system (V1) and clients/N/v2/system (V2) answer that server's title, version
 * and build.</li>
 * <li>Anything else answers HTTP 404.</li>
 * </ul>
 * V1 envelopes carry statuscode, errormessage and detailresponse; V2 ones status, message and
 * detail.
 */
package com.melvitra.support.dispatcher;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class DispatchServer extends okhttp3.mockwebserver.Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String[]> systems = new ConcurrentHashMap<>();
    private volatile long delayMillis;

    public DispatchServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Base URL of the dispatch server, ending in "/".
     */
    public String url() {
        return server.url("/").toString();
    }

    public void addClient(int clientId, String title, String version, String build) {
        systems.put(String.valueOf(clientId), new String[]{title, version, build});
    }

    /**
     * Plays a slow server: every answer waits this long.
     */
    public void answerAfter(long millis) {
        delayMillis = millis;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        Thread.sleep(delayMillis);
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        boolean v2 = path.contains("v2");
        String last = path.get(path.size() - 1);
        JsonObject body;
        int httpCode = 200;
        if (last.equals("dispatch")) {
            String clientId = url.queryParameter("client");
            if (clientId == null || !systems.containsKey(clientId)) {
                body = status(v2, 404, "Unknown client " + clientId);
            } else {
                JsonObject dispatch = new JsonObject();
                dispatch.addProperty("serverurl", server.url("/clients/" + clientId + "/").toString());
                body = status(v2, 200, "");
                body.add(v2 ? "detail" : "detailresponse", dispatch);
            }
        } else {
            String[] system = path.size() > 2 && path.get(0).equals("clients") && last.equals("system")
                    ? systems.get(path.get(1)) : null;
            if (system == null) {
                httpCode = 404;
                body = status(v2, 404, "No such resource " + url.encodedPath());
            } else {
                body = status(v2, 200, "");
                body.addProperty("title", system[0]);
                body.addProperty("version", system[1]);
                body.addProperty("build", system[2]);
            }
        }
        return new MockResponse().setResponseCode(httpCode).setBody(body.toString());
    }

    private static JsonObject status(boolean v2, int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty(v2 ? "status" : "statuscode", status);
        body.addProperty(v2 ? "message" : "errormessage", message);
        return body;
    }
}
