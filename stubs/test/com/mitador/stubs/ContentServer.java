package com.mitador.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the app's content server (tutorials, sticker and texture lists and details), which
 * can't be had here. An HTTP server on 127.0.0.1 that serves the files of a data folder
 * (stubs/content) by path and id: /getStickerDetails/101 answers with getStickerDetails/101.json,
 * /images/hat.svg with that file, anything else with 404. In JSON it writes its own address where
 * a file says {server}, so the images a list names come from it too. Point the app at it with
 * UrlConstants.server = getBase(). By itself (JDK only):
 * java stubs/test/com/mitador/stubs/ContentServer.java [stubs/content] [8080]
 */
public class ContentServer {
    private final HttpServer server;
    private final File dir;

    public ContentServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The base URL of the server, e.g. "http://127.0.0.1:8080/". */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, path + ".json");
        if (!file.isFile()) {
            file = new File(dir, path);
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (!file.isFile()) {
            status = 404;
            type = "text/plain";
            body = ("No " + path).getBytes(StandardCharsets.UTF_8);
        } else if (file.getName().endsWith(".json")) {
            String base = getBase();
            body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replace("{server}/", base).getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(file.toPath());
            type = file.getName().endsWith(".svg") ? "image/svg+xml" : "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File(args.length > 0 ? args[0] : "stubs/content"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Content server at " + server.getBase() + " (set UrlConstants.server to it)");
    }
}
