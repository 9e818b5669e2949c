// Stand-in for the news site's server, which can't be had here: a small HTTP server on this
// machine that answers the app's form POSTs at requestPath, with the regions and posts of
// site.json beside it and the regions each token saved kept in memory.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SiteServer {

    private final HttpServer server;
    private final String auth;
    private final JSONArray regions;
    private final JSONArray posts;
    private final Map<String, Set<Integer>> savedRegions = new HashMap<>();

    /** Serves requestPath with the given auth on 127.0.0.1 at port, or at a free port for 0. */
    public SiteServer(String requestPath, String auth, int port) throws IOException, JSONException {
        this.auth = auth;
        try (InputStream in = SiteServer.class.getResourceAsStream("site.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            regions = data.getJSONArray("regions");
            posts = data.getJSONArray("posts");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + requestPath, this::handle);
        server.start();
    }

    /** The site's address, the page URL the app's hidden WebView starts with. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        try {
            if (!auth.equals(form.get("auth"))) {
                status = 403;
                body = "auth";
            } else {
                body = answer(form.get("acao"), form.get("token"), form.get("categorys"));
                if (body == null) {
                    status = 400;
                    body = "acao";
                }
            }
        } catch (JSONException e) {
            status = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one acao, or null for an unknown one. */
    private String answer(String acao, String token, String categorys) throws JSONException {
        Set<Integer> mine = savedRegions.getOrDefault(token, new HashSet<>());
        JSONArray result = new JSONArray();
        if ("get_region_list".equals(acao)) {
            return regions.toString();
        } else if ("set_notificate".equals(acao)) {
            JSONArray ids = new JSONArray(categorys);
            Set<Integer> chosen = new HashSet<>();
            for (int i = 0; i < ids.length(); i++) {
                chosen.add(ids.getJSONObject(i).getInt("id"));
            }
            savedRegions.put(token, chosen);
            return "OK";
        } else if ("get_my_cat".equals(acao)) {
            for (int id : mine) {
                result.put(new JSONObject().put("cat_term_id", id));
            }
        } else if ("get_notificate_msg".equals(acao)) {
            for (int i = 0; i < posts.length(); i++) {
                if (mine.contains(posts.getJSONObject(i).getInt("cat_term_id"))) {
                    result.put(posts.getJSONObject(i));
                }
            }
        } else {
            return null;
        }
        return result.toString();
    }
}
