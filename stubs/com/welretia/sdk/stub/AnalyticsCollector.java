// Stand-in for the analytics server (see README): a small HTTP collector on this machine.
package com.welretia.sdk.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the events posted to the address it is started on, prints each one and keeps them for
 * whoever started it to read.
 */
public class AnalyticsCollector {
    private final HttpServer server;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private AnalyticsCollector(URI address) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 204;
            try {
                received.add(new JSONObject(body));
                System.out.println("collector received: " + body);
            } catch (JSONException e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public static AnalyticsCollector start(String address) throws IOException {
        return new AnalyticsCollector(URI.create(address));
    }

    /**
     * Waits up to timeoutMs for at least count events and returns all received so far.
     */
    public List<JSONObject> await(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (received.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }
}
