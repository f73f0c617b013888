/*
 * Stand-in for the maker's mail server (mail.example, which can't be had here): records each PIN
 * mail it is asked to send (the posted form's app, email and pin) and answers that it was sent.
 * stubs/hosts points mail.example at 127.0.0.3, where it listens.
 */
package com.example.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MailServer {
    private final HttpServer server;
    private final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();

    public MailServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.3"), port), 0);
        server.createContext("/lockscreen/sendpin.php", exchange -> {
            Map<String, String> mail = new HashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                mail.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            mails.add(mail);
            System.out.println("mail.example: PIN mail to " + mail.get("email"));
            byte[] body = "{\"sent\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The mails asked for so far, each a map of the posted form. */
    public List<Map<String, String>> getMails() {
        return mails;
    }

    public void stop() {
        server.stop(0);
    }
}
