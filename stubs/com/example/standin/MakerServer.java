/*
 * Stand-in for the maker's servers (mail.example sends PIN mails, feedback.example takes feedback;
 * neither can be had here): records each form posted to it, by path, and answers that it was taken.
 * stubs/hosts points both hosts at 127.0.0.3, where it listens.
 */
package com.example.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakerServer {
    private final HttpServer server;
    private final List<Map<String, String>> forms = new ArrayList<>();

    public MakerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("mail.example"), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            form.put("path", exchange.getRequestURI().getPath());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            synchronized (forms) {
                forms.add(form);
            }
            System.out.println(exchange.getRequestHeaders().getFirst("Host") + ": " + form);
            byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The forms posted so far to the path, each a map of its fields. */
    public List<Map<String, String>> getForms(String path) {
        List<Map<String, String>> posted = new ArrayList<>();
        synchronized (forms) {
            for (Map<String, String> form : forms) {
                if (path.equals(form.get("path"))) {
                    posted.add(form);
                }
            }
        }
        return posted;
    }

    public void stop() {
        server.stop(0);
    }
}
