// Stands in for the feedback and crash upload server that the app names at http://203.0.113.10:8080/fastlib/...
// (not reachable): a small HTTP server on a free loopback port that answers POST /fastlib/AdviceUpload and
// POST /fastlib/CrashUpload, and records and prints each upload's form fields. start() points Request at it
// through the system property fastlib.server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadServer {
    private static final String[] PATHS = {"/fastlib/AdviceUpload", "/fastlib/CrashUpload"};
    private static final String REPLY = "{\"status\":{\"code\":\"0\",\"success\":true,\"message\":\"ok\"},\"data\":null}";
    private final HttpServer mServer;
    private final String mAddress;
    private final Map<String, List<Map<String, String>>> mReceived = new HashMap<>();

    private UploadServer(HttpServer server) {
        mServer = server;
        mAddress = "http://127.0.0.1:" + server.getAddress().getPort();
        for (final String path : PATHS) {
            mReceived.put(path, new ArrayList<Map<String, String>>());
            server.createContext(path, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    receive(path, exchange);
                }
            });
        }
    }

    public static UploadServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        UploadServer uploadServer = new UploadServer(server);
        server.start();
        System.setProperty("fastlib.server", uploadServer.mAddress);
        System.out.println("UploadServer listening at " + uploadServer.mAddress);
        return uploadServer;
    }

    /**
     * The form fields of every upload received so far at the path, such as "/fastlib/AdviceUpload", oldest first.
     */
    public List<Map<String, String>> received(String path) {
        synchronized (mReceived) {
            List<Map<String, String>> uploads = mReceived.get(path);
            return uploads == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(uploads);
        }
    }

    public void stop() {
        mServer.stop(0);
        if (mAddress.equals(System.getProperty("fastlib.server")))
            System.clearProperty("fastlib.server");
    }

    private void receive(String path, HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !path.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> fields = parseForm(readBody(exchange.getRequestBody()));
            synchronized (mReceived) {
                mReceived.get(path).add(fields);
            }
            System.out.println("UploadServer " + path + " " + fields);
            byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            body.write(buffer, 0, count);
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}
