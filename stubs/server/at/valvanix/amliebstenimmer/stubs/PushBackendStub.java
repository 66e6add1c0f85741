/*
 * Stand-in for the push backend (the REST API under the app's push_url), for tests: a MockWebServer
 * on 127.0.0.1 that checks the "Authorization: API-KEY <key>" header, keeps what it is sent
 * (recipients by hashed device id, tracking events, channel choices by device) and answers from it.
 * It also plays the backend's sending side: send(...) keeps a message in a user's history and gives
 * the data that Firebase would deliver for it, and the server serves the image the message names.
 */
package at.valvanix.amliebstenimmer.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class PushBackendStub extends Dispatcher implements AutoCloseable {

    private final MockWebServer server = new MockWebServer();
    private final String apiKey;
    private final List<String> channelNames;
    private final Map<String, JsonObject> recipients = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, JsonArray> histories = new HashMap<>();
    private final Map<String, Map<String, Boolean>> channelChoices = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private int sent;

    /**
     * Listens on the port of the app's push_url, accepts only the given key and offers the given
     * channels (each on until a device turns it off).
     */
    public PushBackendStub(int port, String apiKey, String... channelNames) throws IOException {
        this.apiKey = apiKey;
        this.channelNames = Arrays.asList(channelNames);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /** The registered recipients, as they were last sent. */
    public synchronized List<JsonObject> recipients() {
        return new ArrayList<>(recipients.values());
    }

    /** Every tracking event received, in order. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /**
     * Sends a message to the user registered with uid: keeps it in that user's history and returns
     * the data Firebase delivers (msgid, title, message, and interaction and imageurl if given).
     */
    public synchronized Map<String, String> send(String uid, String title, String text, JsonArray interactions, String imageName) {
        JsonArray history = histories.computeIfAbsent(uid, u -> new JsonArray());
        Map<String, String> data = new HashMap<>();
        data.put("msgid", "msg-" + (++sent));
        data.put("title", title);
        data.put("message", text);
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("text", text);
        entry.addProperty("language", language(uid));
        entry.add("interaction", interactions != null ? interactions : new JsonArray());
        entry.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        if (interactions != null) {
            data.put("interaction", interactions.toString());
        }
        if (imageName != null) {
            images.add(imageName);
            String url = server.url("/api/images/" + imageName).toString();
            data.put("imageurl", url);
            entry.addProperty("imageurl", url);
        }
        history.add(entry);
        // Nothing is pushed to any device: the caller gets the data map, with every value a string
        // as in a Firebase Cloud Messaging data payload, and must hand it to the app itself.
        return data;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String route = request.getMethod() + " " + url.encodedPath();
        if (route.startsWith("GET /api/images/") && images.contains(url.pathSegments().get(2))) {
            return image();
        }
        if (!("API-KEY " + apiKey).equals(request.getHeader("Authorization"))) {
            return error(401, "Invalid API key");
        }
        String device = request.getHeader("melvitra-Unique-Device-Id");
        switch (route) {
            case "POST /api/recipient":
                for (JsonElement e : body(request)) {
                    JsonObject recipient = e.getAsJsonObject();
                    recipients.put(recipient.get("deviceid").getAsString(), recipient);
                }
                return ok();
            case "DELETE /api/recipient":
                for (JsonElement e : body(request)) {
                    JsonElement id = e.getAsJsonObject().get("deviceid");
                    if (id == null || recipients.remove(id.getAsString()) == null) {
                        return error(404, "Unknown recipient");
                    }
                }
                return ok();
            case "POST /api/campaign/track":
                body(request).forEach(e -> events.add(e.getAsJsonObject()));
                return ok();
            case "GET /api/notification":
                return history(request, url);
            case "GET /api/recipient/channel":
                JsonArray list = new JsonArray();
                for (String name : channelNames) {
                    JsonObject channel = new JsonObject();
                    channel.addProperty("channel", name);
                    channel.addProperty("enabled", channelChoices.getOrDefault(device, new HashMap<>()).getOrDefault(name, true));
                    list.add(channel);
                }
                return json(200, listBody(list, list.size(), 0, list.size()));
            case "POST /api/recipient/channel":
                Map<String, Boolean> choices = channelChoices.computeIfAbsent(device, d -> new HashMap<>());
                for (JsonElement e : body(request)) {
                    String name = e.getAsJsonObject().get("channel").getAsString();
                    choices.put(name, e.getAsJsonObject().get("enabled").getAsBoolean());
                }
                return ok();
            default:
                return error(404, "Unknown route " + route);
        }
    }

    /**
     * The access id is the uid a recipient registered with; the access token must be the sha512 of
     * that recipient's device id, the access id and "API-KEY " with the key.
     */
    private MockResponse history(RecordedRequest request, HttpUrl url) {
        String accessId = request.getHeader("melvitra-Access-Id");
        String token = request.getHeader("melvitra-Access-Token");
        boolean granted = false;
        for (JsonObject recipient : recipients.values()) {
            granted |= recipient.has("uid") && recipient.get("uid").getAsString().equals(accessId)
                    && sha512(recipient.get("deviceid").getAsString() + accessId + "API-KEY " + apiKey).equals(token);
        }
        if (!granted) {
            return error(403, "Access denied");
        }
        JsonArray all = histories.getOrDefault(accessId, new JsonArray());
        int offset = Integer.parseInt(url.queryParameter("offset"));
        int limit = Integer.parseInt(url.queryParameter("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            page.add(all.get(i));
        }
        return json(200, listBody(page, all.size(), offset, limit));
    }

    private String language(String uid) {
        for (JsonObject recipient : recipients.values()) {
            if (recipient.has("uid") && recipient.get("uid").getAsString().equals(uid) && recipient.has("language")) {
                return recipient.get("language").getAsString();
            }
        }
        return "en";
    }

    private static JsonArray body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonArray();
    }

    private static MockResponse ok() {
        return json(200, "{\"status\":200,\"message\":\"OK\"}");
    }

    private static MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        body.addProperty("message", message);
        return json(code, body.toString());
    }

    private static String listBody(JsonArray list, int overallSize, int offset, int limit) {
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("overallsize", overallSize);
        body.addProperty("offset", offset);
        body.addProperty("limit", limit);
        return body.toString();
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /** A plain orange PNG. */
    private static MockResponse image() {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xF2B33D);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    private static String sha512(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(input.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
