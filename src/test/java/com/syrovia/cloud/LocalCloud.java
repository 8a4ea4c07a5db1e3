package com.syrovia.cloud;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import com.syrovia.cloud.login.LoginManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The cloud server of the tests, on 127.0.0.1 at a free port, with the cloud_url setting pointed at
 * it. The test's Api answers each call with the resultInfo JSON (statusCode 0), or null for an
 * unknown call (statusCode 20). Every call is kept as "METHOD /path?query body".
 */
class LocalCloud implements AutoCloseable {
    interface Api {
        String reply(String method, String path, String query, String body);
    }

    final List<String> calls = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LocalCloud(Api api) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            String info = api.reply(exchange.getRequestMethod(), path, query == null ? "" : query, body);
            byte[] reply = (info == null ? "{\"statusCode\":20,\"resultInfo\":\"unknown\"}"
                    : "{\"statusCode\":0,\"resultInfo\":" + info + "}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        LoginManager.sCloudURL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The call starting with the text, or null. */
    String call(String start) {
        for (String c : calls) {
            if (c.startsWith(start)) return c;
        }
        return null;
    }

    /** Runs the main looper until the condition holds (replies come from other threads); 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
