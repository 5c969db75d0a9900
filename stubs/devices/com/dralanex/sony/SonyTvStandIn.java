// Stand-in for a Sony Bravia TV (a device): its IP control on 127.0.0.1:80. /sony/accessControl
// registers a client by PIN (without the shown PIN: 401 and a new PIN is shown; with it: 200 and a
// cookie), /sony/ircc records the IRCC codes sent with that cookie, /sony/system gives its MAC,
// /sony/appControl lists the apps it is given and records the one launched.
package com.dralanex.sony;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SonyTvStandIn {
    private static final Pattern IRCC = Pattern.compile("<IRCCCode>([^<]*)</IRCCCode>");
    private final HttpServer server;
    private final String mac;
    private final LinkedHashMap<String, String> apps;
    private final Random random = new Random();
    private final List<String> codes = new ArrayList<>();
    private final List<String> launched = new ArrayList<>();
    private String shownPin;
    private String cookie;
    private String registered;

    /** Starts the TV with this MAC and these apps (uri to title). */
    public SonyTvStandIn(String mac, LinkedHashMap<String, String> apps) throws IOException {
        this.mac = mac;
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/sony/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, null, "");
            }
        });
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        boolean authorized = cookie != null && cookie.equals(exchange.getRequestHeaders().getFirst("Cookie"));
        if (path.equals("/sony/ircc")) {
            Matcher code = IRCC.matcher(body);
            if (!authorized || !code.find()) {
                reply(exchange, 403, null, "");
                return;
            }
            codes.add(code.group(1));
            reply(exchange, 200, null, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body><u:X_SendIRCCResponse xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"/></s:Body></s:Envelope>");
            return;
        }
        JSONObject request = new JSONObject(body);
        String method = request.getString("method");
        JSONArray result = new JSONArray();
        if (path.equals("/sony/accessControl") && method.equals("actRegister")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String expected = shownPin == null ? null
                    : "Basic " + Base64.getEncoder().encodeToString((":" + shownPin).getBytes(StandardCharsets.UTF_8));
            if (expected == null || !expected.equals(auth)) {
                shownPin = String.format("%04d", random.nextInt(10000));
                    reply(exchange, 401, null, "{\"error\":[401,\"Unauthorized\"],\"id\":" + request.getInt("id") + "}");
                return;
            }
            shownPin = null;
            cookie = "auth=" + Long.toHexString(random.nextLong());
            registered = request.getJSONArray("params").getJSONObject(0).getString("clientid");
            reply(exchange, 200, cookie + "; Path=/sony/; Max-Age=1209600", "{\"result\":[],\"id\":" + request.getInt("id") + "}");
            return;
        } else if (path.equals("/sony/system") && method.equals("getSystemSupportedFunction")) {
            result.put(new JSONArray().put(new JSONObject().put("option", "WOL").put("value", mac)));
        } else if (path.equals("/sony/appControl") && authorized && method.equals("getApplicationList")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> app : apps.entrySet()) {
                list.put(new JSONObject().put("uri", app.getKey()).put("title", app.getValue()).put("icon", ""));
            }
            result.put(list);
        } else if (path.equals("/sony/appControl") && authorized && method.equals("setActiveApp")) {
            launched.add(request.getJSONArray("params").getJSONObject(0).getString("uri"));
        } else {
            reply(exchange, 403, null, "{\"error\":[403,\"Forbidden\"],\"id\":" + request.getInt("id") + "}");
            return;
        }
        reply(exchange, 200, null, new JSONObject().put("result", result).put("id", request.getInt("id")).toString());
    }

    private static void reply(HttpExchange exchange, int status, String setCookie, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (setCookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", setCookie);
        }
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The PIN on the TV's screen, null when none is shown. */
    public synchronized String pin() {
        return shownPin;
    }

    /** The client id registered last. */
    public synchronized String registered() {
        return registered;
    }

    public synchronized String cookie() {
        return cookie;
    }

    /** The IRCC codes accepted so far. */
    public synchronized List<String> codes() {
        return new ArrayList<>(codes);
    }

    /** The app uris launched so far. */
    public synchronized List<String> launched() {
        return new ArrayList<>(launched);
    }

    public void stop() {
        server.stop(0);
    }
}
