/*
 * Stand-in for the remote hosts the app names (feeds, audio host, correction endpoint, image and
 * download hosts), which can't be reached here: a small HTTP server on this machine that serves
 * files from a folder, as <folder>/<host>/<path>, and records each request. route() sends every
 * http and https URL the app opens to it, without changing the URLs in the code (it needs
 * --add-exports java.base/sun.net.www.protocol.http=ALL-UNNAMED, set in the pom for tests).
 */
package br.com.prilafen.tdjakes.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteHosts {
    private static RemoteHosts routed;
    private final HttpServer server;
    private final File folder;
    /** Each request as "METHOD host/path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public RemoteHosts(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + path.substring(1) + (query == null ? "" : "?" + query));
            File file = new File(this.folder, path);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Routes the app's http and https URLs to this server (once per process; later calls re-point it). */
    public static synchronized void route(RemoteHosts hosts) throws ReflectiveOperationException {
        if (routed == null) {
            final URLStreamHandler http = (URLStreamHandler) Class.forName("sun.net.www.protocol.http.Handler").getDeclaredConstructor().newInstance();
            final URLStreamHandler local = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // The host becomes the first path segment and the URL's port is dropped, and
                    // an https URL is fetched over plain http, so no TLS handshake or certificate
                    // check happens, unlike the platform's own https handler.
                    String file = "/" + u.getHost() + (u.getFile().isEmpty() ? "/" : u.getFile());
                    return new URL("http", "127.0.0.1", routed.getPort(), file, http).openConnection();
                }
            };
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") || protocol.equals("https") ? local : null);
        }
        routed = hosts;
    }
}
