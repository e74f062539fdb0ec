// Stand-in support for the SDK's remote parties (its backend, Facebook and VK), which these
// machines lack: a small JSON-over-HTTP server on 127.0.0.1, built on the JDK's HTTP server, and
// the profiles that the Facebook and VK stand-ins share.
package com.dranevik.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class LoopbackJsonServer {
    private final HttpServer mServer;

    /**
     * Port 0 takes a free port; getUrl() tells which.
     */
    LoopbackJsonServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Answers one request: path without the leading "/", the decoded query, the body ("" for
     * none).
     */
    protected abstract Reply answer(String path, Map<String, String> query, String body);

    static final class Reply {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }
    }

    /**
     * Base of the Facebook and VK stand-ins: profiles in the network's own field names, each given
     * out only with the access token it was put with (profile() is null otherwise).
     */
    abstract static class ProfileServer extends LoopbackJsonServer {
        private final Map<String, String> mTokens = new HashMap<>();
        private final Map<String, JsonObject> mProfiles = new HashMap<>();

        ProfileServer(int port) throws IOException {
            super(port);
        }

        public synchronized void putProfile(String userId, String accessToken, String profileJson) {
            mTokens.put(userId, accessToken);
            mProfiles.put(userId, JsonParser.parseString(profileJson).getAsJsonObject());
        }

        synchronized JsonObject profile(String userId, String accessToken) {
            return accessToken != null && accessToken.equals(mTokens.get(userId)) ? mProfiles.get(userId) : null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    query.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
            }
            Reply reply = answer(exchange.getRequestURI().getPath().substring(1), query,
                    read(exchange.getRequestBody()));
            byte[] bytes = reply.json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int bytesRead;
        while ((bytesRead = in.read(buf)) > 0) {
            out.write(buf, 0, bytesRead);
        }
        return out.toString("UTF-8");
    }
}
