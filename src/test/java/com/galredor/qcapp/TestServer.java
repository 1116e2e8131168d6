/*
 * An in-process HTTPS server that records every request and answers by exact path lookup. Tests
 * register replies with `reply()` or through `replies` directly, make the app call it, then
 * inspect traffic with `to()`. The handler runs on the server's own threads while tests read from
 * theirs, so both collections are concurrent. Each instance binds fixed port 8000, so one must be
 * closed before the next is created, which the try-with-resources blocks in the tests ensure.
 */
package com.galredor.qcapp;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

/**
 * The tests' own HTTPS server on 127.0.0.1:8000, with the key that surefire's argLine names: a reply
 * per path, and every request it got.
 */
class TestServer implements AutoCloseable {

    /** One request: its path, its headers (lower case) and its body as ISO-8859-1 text. */
    static class Request {
        final String path, body;
        /**
         * Only the first value of each header is kept, under its lower-cased name.
         */
        final Map<String, String> headers = new ConcurrentHashMap<>();

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        /** The value of a multipart/form-data field. */
        String field(String name) {
            // Matches only a part whose `Content-Disposition` ends with the quoted name and is
            // followed immediately by the blank line; otherwise it returns null. For example,
            // `name="siteid"\r\n\r\nS100\r\n--b` yields "S100", and only the first matching part
            // is read.
            String mark = "name=\"" + name + "\"\r\n\r\n";
            int start = body.indexOf(mark);
            return start < 0 ? null : body.substring(start + mark.length(), body.indexOf("\r\n", start + mark.length()));
        }
    }

    final List<Request> requests = new CopyOnWriteArrayList<>();
    final Map<String, Function<Request, String>> replies = new ConcurrentHashMap<>();
    private final HttpsServer server;

    TestServer() throws Exception {
        // A backlog of 0 lets the system pick its default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", ex -> {
            // ISO-8859-1 maps each byte to exactly one character, so binary file content survives
            // in `body` and can be searched as text.
            Request r = new Request(ex.getRequestURI().getPath(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            requests.add(r);
            Function<Request, String> reply = replies.get(r.path);
            // A path with no registered reply gets status 404 and an empty body. The reply text is
            // encoded as UTF-8 and its byte count is sent as the length. For an empty body that
            // count is 0, which `HttpServer` treats as chunked output.
            byte[] body = (reply == null ? "" : reply.apply(r)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    TestServer reply(String path, String text) {
        // Gives the same text whatever the request holds, and replaces any earlier reply for this
        // path.
        replies.put(path, r -> text);
        return this;
    }

    List<Request> to(String path) {
        // Keeps arrival order and returns an unmodifiable snapshot, so requests arriving later do
        // not show up in an already returned list.
        return requests.stream().filter(r -> r.path.equals(path)).toList();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
