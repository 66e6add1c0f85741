/*
 * Stand-in for the shop's Magento REST backend (customers, customer tokens, password reset) and
 * its version URL, for tests: a MockWebServer on 127.0.0.1 that keeps its customers in memory and
 * computes every answer from the requests.
 */
package at.valvanix.amliebstenimmer.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Credentials;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ShopBackendStub extends Dispatcher implements AutoCloseable {

    private static final String REST = "/rest/V1/";

    private final MockWebServer server = new MockWebServer();
    private final String basicAuth;
    private final String version;
    private final String versionLink;
    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    /**
     * Listens on the port of the app's webservice_url; basic auth is checked on requests without a
     * Bearer token.
     */
    public ShopBackendStub(int port, String basicUser, String basicPassword, String version, String versionLink) throws IOException {
        this.basicAuth = Credentials.basic(basicUser, basicPassword);
        this.version = version;
        this.versionLink = versionLink;
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /**
     * Creates a customer as POST customers does; the JSON may carry custom_attributes and
     * extension_attributes. Returns false if the e-mail is known.
     */
    public synchronized boolean addCustomer(JsonObject customer, String password) {
        String email = customer.get("email").getAsString();
        if (customers.containsKey(email)) {
            return false;
        }
        customer.addProperty("id", customers.size() + 1);
        customers.put(email, customer);
        passwords.put(email, password);
        return true;
    }

    public synchronized JsonObject customer(String email) {
        return customers.get(email);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String auth = request.getHeader("Authorization");
        boolean bearer = auth != null && auth.startsWith("Bearer ");
        if (!bearer && !basicAuth.equals(auth)) {
            return error(401, "Unauthorized", null);
        }
        if ("/mage-version".equals(path) && "GET".equals(request.getMethod())) {
            JsonObject body = new JsonObject();
            body.addProperty("version", version);
            body.addProperty("link", versionLink);
            return json(200, body.toString());
        }
        if (!path.startsWith(REST)) {
            return error(404, "Request does not match any route.", null);
        }
        String route = request.getMethod() + " " + path.substring(REST.length());
        JsonObject body = request.getBodySize() > 0 ? JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject() : null;
        switch (route) {
            case "POST customers":
                return createCustomer(body);
            case "POST integration/customer/token":
                return token(body);
            case "GET customers/me":
                return me(bearer ? auth.substring("Bearer ".length()) : null);
            case "PUT customers/password":
                return resetPassword(body);
            default:
                return error(404, "Request does not match any route.", null);
        }
    }

    private MockResponse createCustomer(JsonObject body) {
        JsonObject customer = body.getAsJsonObject("customer");
        String email = customer.get("email").getAsString();
        if (!addCustomer(customer, body.get("password").getAsString())) {
            JsonArray parameters = new JsonArray();
            parameters.add(email);
            return error(400, "A customer with the email address %1 already exists in an associated website.", parameters);
        }
        // Answers with the posted customer plus only the id that addCustomer puts in, whereas
        // Magento's answer also carries fields it fills in itself, such as group_id, website_id,
        // store_id, created_at and updated_at.
        return json(200, customer.toString());
    }

    private MockResponse token(JsonObject body) {
        String email = body.get("username").getAsString();
        String password = body.get("password").getAsString();
        if (!password.equals(passwords.get(email))) {
            return error(401, "The account sign-in was incorrect or your account is disabled temporarily. Please wait and try again later.", null);
        }
        // Tokens here stay valid for as long as the stub runs, whereas Magento lets customer
        // tokens expire after a configured lifetime.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        return json(200, new Gson().toJson(token));
    }

    private MockResponse me(String token) {
        String email = token == null ? null : tokens.get(token);
        if (email == null) {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("resources", "self");
            return error(401, "The consumer isn't authorized to access %resources.", parameters);
        }
        return json(200, customers.get(email).toString());
    }

    private MockResponse resetPassword(JsonObject body) {
        String email = body.get("email").getAsString();
        if (!customers.containsKey(email)) {
            JsonArray parameters = new JsonArray();
            parameters.add(email);
            parameters.add(body.get("websiteId"));
            return error(404, "No such entity with email = %1, websiteId = %2", parameters);
        }
        // Answers true without sending the reset e-mail that Magento sends, and without reading
        // the body's template field.
        return json(200, "true");
    }

    private static MockResponse error(int code, String message, Object parameters) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        if (parameters != null) {
            body.add("parameters", new Gson().toJsonTree(parameters));
        }
        return json(code, body.toString());
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
