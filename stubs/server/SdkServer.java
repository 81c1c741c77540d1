// Stand-in for the SDK server, which this project cannot have: a single-file JDK program,
// `java stubs/server/SdkServer.java PORT FILE`, on 127.0.0.1:PORT. It prints each request it
// receives; push polls (/sdk/push_online) get the JSON in FILE, event logs and delivery reports
// (/sdk/event_log, /sdk/push_report) a small JSON success, and any other path a 404.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SdkServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path pushFile = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[SdkServer] " + exchange.getRequestMethod() + " " + path + " " + body);
            int status = 200;
            byte[] answer;
            if (path.equals("/sdk/push_online")) {
                answer = Files.readAllBytes(pushFile);
            } else if (path.equals("/sdk/event_log") || path.equals("/sdk/push_report")) {
                answer = "{\"code\":0,\"msg\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("[SdkServer] listening on 127.0.0.1:" + port + ", push polls answered from " + pushFile);
    }
}
