/*
 * Stand-in for the SendInBlue newsletter API (POST contacts/), for tests: a MockWebServer on
 * 127.0.0.1 that checks the api-key header and keeps the contacts it is sent.
 */
package at.valvanix.amliebstenimmer.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class NewsletterApiStub extends Dispatcher implements AutoCloseable {

    private final MockWebServer server = new MockWebServer();
    private final String apiKey;
    private final Map<String, JsonObject> contacts = new LinkedHashMap<>();

    /**
     * Listens on the port of the app's sendinblue_url and accepts only the given key.
     */
    public NewsletterApiStub(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /**
     * The kept contact (email, attributes, listIds), or null.
     */
    public synchronized JsonObject contact(String email) {
        return contacts.get(email);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !"/v3/contacts/".equals(request.getPath())) {
            return error(404, "not_found", "Invalid route");
        }
        if (!apiKey.equals(request.getHeader("api-key"))) {
            return error(401, "unauthorized", "Key not found");
        }
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        String email = body.get("email").getAsString();
        // A known email is always merged into, with attributes overwritten and list ids added, and
        // answered with 204; the SendInBlue contacts API updates an existing contact only when the
        // request sets updateEnabled to true, and otherwise answers 400.
        boolean known = contacts.containsKey(email);
        if (!known) {
            JsonObject created = new JsonObject();
            created.addProperty("id", contacts.size() + 1);
            created.addProperty("email", email);
            created.add("attributes", new JsonObject());
            created.add("listIds", new JsonArray());
            contacts.put(email, created);
        }
        JsonObject contact = contacts.get(email);
        if (body.has("attributes")) {
            body.getAsJsonObject("attributes").entrySet().forEach(e -> contact.getAsJsonObject("attributes").add(e.getKey(), e.getValue()));
        }
        if (body.has("listIds")) {
            JsonArray lists = contact.getAsJsonArray("listIds");
            body.getAsJsonArray("listIds").forEach(id -> { if (!lists.contains(id)) lists.add(id); });
        }
        // A new contact is created (201 with its id); an update answers 204 without a body.
        return known ? new MockResponse().setResponseCode(204)
                : new MockResponse().setResponseCode(201).setHeader("Content-Type", "application/json")
                        .setBody("{\"id\":" + contact.get("id") + "}");
    }

    private static MockResponse error(int code, String type, String message) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody("{\"code\":\"" + type + "\",\"message\":\"" + message + "\"}");
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
