// Stand-in for the quiz's photo web service (photos2.php and its photos), which can't be had here.
// A small HTTP server on loopback that serves a folder of photos: GET photos2.php, whatever the
// query, answers a JSON array of {img_url, country, name} built from the folder's index.tsv (one
// photo a line: file, country, name, split by tabs); GET photos/FILE answers that file's bytes;
// anything else is a 404.
package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PhotoService {
    private final File folder;
    private final HttpServer server;

    /** Starts serving the folder on a free loopback port. */
    public PhotoService(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The service's root, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        if (path.equals("/photos2.php")) {
            body = list().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/photos/")) {
            File photo = new File(folder, path.substring("/photos/".length()));
            if (photo.isFile() && photo.getParentFile().equals(folder)) {
                body = Files.readAllBytes(photo.toPath());
                type = "image/" + path.substring(path.lastIndexOf('.') + 1);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String list() throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String line : Files.readAllLines(new File(folder, "index.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length != 3)
                continue;
            if (json.length() > 1)
                json.append(',');
            json.append("{\"img_url\":").append(quote(url() + "photos/" + fields[0]))
                    .append(",\"country\":").append(quote(fields[1]))
                    .append(",\"name\":").append(quote(fields[2])).append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
