// Stand-in for a Roku TV (a device): its control server on 127.0.0.1:8060. It records each request as
// "METHOD /path" (path decoded), answers GET /query/apps from the apps it is given, and 200 to the rest.
package com.dralanex.roku;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RokuStandIn {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    /** Starts the TV with these apps (id to name). */
    public RokuStandIn(LinkedHashMap<String, String> apps) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8060), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getRawPath();
            StringBuilder body = new StringBuilder();
            // Only /query/apps gets a body; a Roku also answers queries such as /query/device-info
            // with XML, which get an empty 200 here.
            if (path.equals("/query/apps")) {
                body.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
                for (Map.Entry<String, String> app : apps.entrySet()) {
                    body.append("<app id=\"").append(app.getKey()).append("\" type=\"appl\" version=\"1.0.0\">")
                            .append(app.getValue()).append("</app>\n");
                }
                body.append("</apps>\n");
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + path);
                requests.notifyAll();
            }
        });
        server.start();
    }

    /** The requests so far, waiting up to 10 s until there are at least count of them. */
    public List<String> awaitRequests(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (requests) {
            while (requests.size() < count && System.currentTimeMillis() < end) {
                requests.wait(100);
            }
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
