// Stand-in for the app's remote configuration server: serves stubs/appdata/appdata.json and icon files.
package stub.appdata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppDataServer {

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/appdata", ex -> {
            try {
                if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String pkg = param(body, "package_name");
                if (pkg == null) pkg = param(ex.getRequestURI().getRawQuery(), "package_name");
                String json = new String(Files.readAllBytes(new File(dataDir, "appdata.json").toPath()), StandardCharsets.UTF_8);
                JsonObject all = JsonParser.parseString(json).getAsJsonObject();
                JsonElement entry = pkg == null ? null : all.get(pkg);
                if (entry == null) {
                    send(ex, 404, "application/json", "{\"statuscode\":0}".getBytes(StandardCharsets.UTF_8));
                } else {
                    String base = "http://127.0.0.1:" + server.getAddress().getPort();
                    send(ex, 200, "application/json", entry.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/files/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            File f = new File(dataDir, name);
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
            } else if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !f.isFile()) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
            }
        });
        server.start();
        return server;
    }

    private static String param(String form, String key) {
        if (form == null) return null;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            if (k.equals(key)) return i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/appdata"));
        System.out.println("App-data server on http://127.0.0.1:" + server.getAddress().getPort() + "/appdata");
    }
}
