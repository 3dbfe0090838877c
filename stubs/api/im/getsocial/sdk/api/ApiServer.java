// Stand-in for the API server: answers the library's requests from data.json beside it, on a free loopback port.
package im.getsocial.sdk.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> pushNotifications = Collections.synchronizedList(new ArrayList<JSONObject>());

    private ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(ApiServer.class.getResourceAsStream("data.json").readAllBytes(), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
    }

    public static ApiServer start() {
        try {
            return new ApiServer();
        }
        catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<JSONObject> getPushNotifications() {
        return pushNotifications;
    }

    public void stop() {
        server.stop(0);
    }

    private void respond(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            Object answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1).split("/"), exchange.getRequestBody());
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "not found");
            }
            if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            }
            else {
                body = absolute(answer, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/").toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        catch (JSONException e) {
            status = 400;
            body = JSONObject.quote(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // The answer for a request, null where nothing is found: {"data": ...} objects, or image bytes.
    private Object answer(String method, String[] path, InputStream request) throws IOException, JSONException {
        if (method.equals("POST") && path.length == 1 && path[0].equals("push_notifications")) {
            JSONObject push = new JSONObject(new String(request.readAllBytes(), StandardCharsets.UTF_8));
            pushNotifications.add(push);
            return wrap(push);
        }
        if (path.length == 2 && path[0].equals("images")) {
            InputStream image = ApiServer.class.getResourceAsStream("images/" + path[1]);
            return image == null ? null : image.readAllBytes();
        }
        if (path.length == 3 && path[0].equals("games") && path[2].equals("for_session")) {
            JSONObject game = data.getJSONObject("games").optJSONObject(path[1]);
            if (game == null) {
                return null;
            }
            JSONObject session = new JSONObject();
            for (Iterator<String> keys = game.keys(); keys.hasNext(); ) {
                String key = keys.next();
                session.put(key, key.equals("developer") || key.equals("inviteProviders") ? wrap(game.get(key)) : game.get(key));
            }
            return wrap(session);
        }
        if (path.length >= 2 && path[0].equals("users")) {
            JSONObject user = data.getJSONObject("users").optJSONObject(path[1]);
            if (user == null) {
                return null;
            }
            if (path.length == 2) {
                return wrap(new JSONObject().put("guid", path[1]).put("displayName", user.getString("displayName")).put("avatar", user.getString("avatar")));
            }
            if (path.length >= 4 && path.length <= 5 && path[2].equals("friends")) {
                JSONArray ids = user.getJSONObject("friends").optJSONArray(path[3]);
                JSONArray friends = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject profile = data.getJSONObject("providers").getJSONObject(path[3]).getJSONObject(ids.getString(i));
                    friends.put(new JSONObject().put("provider", path[3]).put("userProviderId", ids.getString(i))
                            .put("displayName", profile.getString("displayName")).put("avatar", profile.getString("avatar")));
                }
                if (path.length == 4) {
                    return wrap(friends);
                }
                if (path[4].equals("summary")) {
                    return wrap(new JSONObject().put("count", friends.length()));
                }
            }
            return null;
        }
        if (path.length == 4 && path[0].equals("providers") && path[2].equals("users")) {
            JSONObject profiles = data.getJSONObject("providers").optJSONObject(path[1]);
            JSONObject profile = profiles == null ? null : profiles.optJSONObject(path[3]);
            return profile == null || !profile.has("guid") ? null : wrap(new JSONObject().put("guid", profile.getString("guid")));
        }
        return null;
    }

    private static JSONObject wrap(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    // A copy where relative image references ("images/...") point at this server as the client reached it.
    private static Object absolute(Object value, String base) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value, copy = new JSONObject();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, absolute(object.get(key), base));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value, copy = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                copy.put(absolute(array.get(i), base));
            }
            return copy;
        }
        return value instanceof String && ((String) value).startsWith("images/") ? base + value : value;
    }
}
