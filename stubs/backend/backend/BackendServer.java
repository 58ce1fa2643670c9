// Replacement for the app's REST backend, which can't be reached from here: a small in-memory
// server on loopback, written from the app's callers (ApiServicesInterface, the models and the
// presenters). This file is the HTTP side: NanoHTTPD, request parsing and uploads; Api.java does
// the work.
package backend;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private final Http http;
    private final Api api = new Api();

    public BackendServer(int port) {
        http = new Http(port);
    }

    /** Starts the server on daemon threads. */
    public BackendServer start() {
        try {
            http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (api) {
            api.origin = "http://127.0.0.1:" + http.getListeningPort();
        }
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/api/";
    }

    public void stop() {
        http.stop();
    }

    /** The reset code last made for this email (it is also written to the log), or null. */
    public String resetCodeFor(String email) {
        synchronized (api) {
            return api.resetCode(email);
        }
    }

    /** The push token that the member's device last sent (register, login, social login, edit), or null. */
    public String firebaseTokenFor(String email) {
        synchronized (api) {
            return api.firebaseToken(email);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        BackendServer server = new BackendServer(port).start();
        System.out.println("backend listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** One request as the handlers see it. */
    static class Req {
        String method, route, auth;
        long pathId;
        Map<String, List<String>> params;
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
    }

    private class Http extends NanoHTTPD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            if (uri.startsWith("/uploads/")) {
                byte[] bytes;
                synchronized (api) {
                    bytes = api.uploads.get(uri.substring("/uploads/".length()));
                }
                if (bytes == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
                String mime = uri.endsWith(".png") ? "image/png" : uri.endsWith(".gif") ? "image/gif" : "image/jpeg";
                return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
            }
            if (!uri.startsWith("/api/")) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            Req r = new Req();
            r.method = session.getMethod().name();
            String path = uri.substring("/api/".length());
            // the last numeric segment is the path id: groups/5 -> groups/{id}
            int slash = path.lastIndexOf('/');
            if (slash > 0 && path.substring(slash + 1).matches("\\d+")) {
                r.pathId = Long.parseLong(path.substring(slash + 1));
                path = path.substring(0, slash) + "/{id}";
            }
            r.route = path;
            r.auth = session.getHeaders().get("authorization");
            r.params = new HashMap<>(session.getParameters());
            try {
                if (session.getMethod() == Method.POST) {
                    String type = session.getHeaders().get("content-type");
                    // multipart text parts are decoded with the request's charset, which Retrofit leaves out
                    if (type != null && type.startsWith("multipart/") && !type.contains("charset"))
                        session.getHeaders().put("content-type", type + "; charset=UTF-8");
                    Map<String, String> tmp = new HashMap<>();
                    session.parseBody(tmp);
                    r.params = new HashMap<>(session.getParameters());
                    // NanoHTTPD stores every part that has a Content-Type as a file, and Retrofit gives
                    // its text parts one: a part without a file name is a text field
                    for (Map.Entry<String, String> f : tmp.entrySet()) {
                        if (f.getKey().equals("postData")) continue;
                        // an empty part gets no temp file: NanoHTTPD gives "" for its path
                        byte[] bytes = f.getValue().isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(f.getValue()));
                        List<String> name = r.params.get(f.getKey());
                        if (name == null || name.isEmpty() || name.get(0) == null || name.get(0).isEmpty()) {
                            r.params.put(f.getKey(), Collections.singletonList(new String(bytes, StandardCharsets.UTF_8)));
                        } else {
                            r.files.put(f.getKey(), bytes);
                            r.fileNames.put(f.getKey(), name.get(0));
                        }
                    }
                }
            } catch (IOException | ResponseException e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
            }
            String json;
            synchronized (api) {
                json = api.handle(r);
            }
            if (json == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no route " + r.method + " " + r.route);
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", json);
        }
    }
}
