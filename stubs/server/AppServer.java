package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Working replacement for the app's server, on this machine at the host, port and path
 * of R.string.api_url. It serves a site folder (stubs/site):
 * - setup: the site's config.json (tabbar, navbar, preload);
 * - update?timestamp=T: "update", the files config.json names that changed after T
 *   (seconds); "delete", those it names that the site no longer holds; "last_update", now;
 * - any other path: that file of the site, or 404.
 * Each request is printed, with its parameters and User-Agent, and kept in requests.
 */
public class AppServer implements HttpHandler {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final File site;
    private final String base;
    private final HttpServer http;

    public AppServer(File site, String apiUrl) throws IOException {
        URL url = new URL(apiUrl);
        this.site = site;
        base = url.getPath();
        http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        http.createContext(base, this);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(base.length());
        String query = exchange.getRequestURI().getQuery();
        String request = path + " " + query + " User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent");
        System.out.println("server: " + request);
        requests.add(request);

        int status = 200;
        byte[] body;
        try {
            if (path.equals("setup")) {
                body = Files.readAllBytes(new File(site, "config.json").toPath());
            } else if (path.equals("update")) {
                String timestamp = null;
                for (String parameter : query.split("&"))
                    if (parameter.startsWith("timestamp="))
                        timestamp = parameter.substring("timestamp=".length());
                body = update(Long.parseLong(timestamp)).getBytes(StandardCharsets.UTF_8);
            } else if (new File(site, path).isFile()) {
                body = Files.readAllBytes(new File(site, path).toPath());
            } else {
                status = 404;
                body = "Not Found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | NumberFormatException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String update(long timestamp) throws IOException, JSONException {
        JSONArray update = new JSONArray();
        JSONArray delete = new JSONArray();
        for (String name : named()) {
            File file = new File(site, name);
            if (!file.isFile())
                delete.put(name);
            else if (file.lastModified() / 1000 > timestamp)
                update.put(name);
        }
        return new JSONObject().put("update", update).put("delete", delete)
                .put("last_update", String.valueOf(System.currentTimeMillis() / 1000)).toString();
    }

    /** The site's files that config.json names: pages, icons, the logo and the preload list. */
    private Set<String> named() throws IOException, JSONException {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(site, "config.json").toPath()),
                StandardCharsets.UTF_8));
        Set<String> names = new LinkedHashSet<>();
        JSONArray tabs = config.getJSONObject("tabbar").getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            if (!tab.getString("page").startsWith("http"))
                names.add(tab.getString("page"));
            names.add(tab.getString("icon"));
            names.add(tab.getString("icon_selected"));
        }
        names.add(config.getJSONObject("navbar").getString("logo"));
        JSONArray preload = config.getJSONArray("preload");
        for (int i = 0; i < preload.length(); i++)
            names.add(preload.getString(i));
        return names;
    }
}
