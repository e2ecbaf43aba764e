// Stand-in for the update host (https://updates.example/), which can't be reached here. A small
// HTTP server on this machine that serves /manifest.json and the files it lists under /files/: the
// game stand-in's jar, built from GameStandIn's class, and a settings file. Each file's sha256
// and size are computed from the bytes served.
// Start: java -cp <stubs and launcher classes> stubs.UpdateHost <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class UpdateHost {
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final HttpServer server;

    public UpdateHost(int port) throws Exception {
        files.put("bin/sommerclient.jar", gameJar());
        files.put("options.txt", "lang:da_DK\nrenderDistance:8\n".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String manifestUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/manifest.json";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = path.equals("/manifest.json") ? manifest().getBytes(StandardCharsets.UTF_8)
                : path.startsWith("/files/") ? files.get(path.substring("/files/".length())) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream output = exchange.getResponseBody();
            output.write(body);
            output.close();
        }
        exchange.close();
    }

    private String manifest() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            list.append(list.length() == 0 ? "" : ",\n    ")
                    .append("{\"path\": \"").append(file.getKey()).append("\", \"url\": \"").append(file.getKey())
                    .append("\", \"sha256\": \"").append(sha256(file.getValue()))
                    .append("\", \"size\": ").append(file.getValue().length).append('}');
        }
        return "{\n  \"version\": \"1.8.8-1\",\n  \"title\": \"SommerClient\",\n"
                + "  \"baseUrl\": \"http://localhost:" + server.getAddress().getPort() + "/files/\",\n"
                + "  \"mainClass\": \"" + GameStandIn.class.getName() + "\",\n"
                + "  \"classPath\": [\"bin/sommerclient.jar\"],\n"
                + "  \"jvmArgs\": [\"-Xmx1G\", \"-Djava.library.path=${installDir}/natives\"],\n"
                + "  \"gameArgs\": [\"--username\", \"${username}\", \"--version\", \"1.8.8\", \"--gameDir\", \"${gameDir}\","
                + " \"--assetsDir\", \"${assetsDir}\", \"--uuid\", \"${uuid}\", \"--accessToken\", \"${accessToken}\","
                + " \"--userType\", \"${userType}\"],\n"
                + "  \"files\": [\n    " + list + "\n  ]\n}\n";
    }

    private static byte[] gameJar() throws Exception {
        String entry = GameStandIn.class.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        jar.putNextEntry(new JarEntry(entry));
        jar.write(Files.readAllBytes(Paths.get(GameStandIn.class.getResource("GameStandIn.class").toURI())));
        jar.close();
        return bytes.toByteArray();
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder text = new StringBuilder();
            for (byte item : MessageDigest.getInstance("SHA-256").digest(data)) {
                text.append(String.format("%02x", item));
            }
            return text.toString();
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Update host stand-in: " + new UpdateHost(Integer.parseInt(args[0])).manifestUrl());
    }
}
