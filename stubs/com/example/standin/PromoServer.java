/*
 * Stand-in for the promotion server and its image host (an ad service that can't be had here): serves the
 * files of a data folder by host and path, so http://promo.example/inzynierka/ads/otherapps.php is
 * stubs/promo/promo.example/inzynierka/ads/otherapps.php. stubs/hosts points both hosts at this machine.
 */
package com.example.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {
    public static HttpServer start(final File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            File file = new File(new File(root, host), exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            // Not an image type: the JVM's URLConnection.getContent would hand back an image producer,
            // not the stream that Android gives and OtherLockersActivity reads.
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".php") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
