// Stand-in for the app's own web server (registration, feeds, photos, skin archives), which can't be
// had: a small HTTP server on 127.0.0.1:8765 serving the files under stubs/www/.
// - GET /webreg/ (the registration page) hands out a new ID by redirecting to fish://<id>.
// - GET /Skins/<id>_android_<density>.zip is built from the folder stubs/www/Skins/<id>/: its files,
//   plus a <name>.sqlite made by sqlite3 from each <name>.sql there (run from the project folder).
// - Any other GET returns the file at that path, or 404.
package com.obvavia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer implements HttpHandler {
    public static final int PORT = 8765;
    private static final Pattern SKIN = Pattern.compile("/Skins/(\\w+)_android_(mdpi|xhdpi)\\.zip");
    private static HttpServer server;
    private final File root = new File(System.getProperty("user.dir"), "stubs/www");
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() / 1000);

    /** Starts the server unless one runs; a stub server of another test run on the port serves too. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                return;
            }
            server.createContext("/", new StubServer());
            server.start();
        }
    }

    /** Stops the server that start() began: the server is down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher skin = SKIN.matcher(path);
        File file = new File(root, path);
        if (path.equals("/webreg/")) {
            exchange.getResponseHeaders().set("Location", "fish://" + nextId.incrementAndGet());
            exchange.sendResponseHeaders(302, -1);
        } else if (skin.matches() && new File(root, "Skins/" + skin.group(1)).isDirectory()) {
            send(exchange, zip(new File(root, "Skins/" + skin.group(1))));
        } else if (file.isFile()) {
            send(exchange, Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File file : folder.listFiles()) {
            String name = file.getName();
            byte[] content = Files.readAllBytes(file.toPath());
            if (name.endsWith(".sql")) {
                name = name.substring(0, name.length() - 4) + ".sqlite";
                content = sqlite(file);
            }
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] sqlite(File sql) throws IOException {
        File db = File.createTempFile("skin", ".sqlite");
        db.delete();
        try {
            Process process = new ProcessBuilder("sqlite3", "-bail", db.getPath()).redirectInput(sql)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (process.waitFor() != 0) {
                throw new IOException("sqlite3 failed on " + sql);
            }
            return Files.readAllBytes(db.toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            db.delete();
        }
    }
}
