/*
 * Shadows Apache's CloseableHttpClient so the app's HTTP calls reach a local server instead of the
 * network. The original host becomes the first path segment, so one local server can answer for
 * every host. Tests set port before the app makes a request.
 */
package br.com.prilafen.tdjakes;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.URI;

/** Sends the app's Apache HttpClient requests to the local RemoteHosts server, as <host>/<path>. */
@Implements(CloseableHttpClient.class)
public class ShadowHttpClient {
    /**
     * Shared by every shadowed client, and it must be set before any request. While it is unset it
     * stays 0.
     */
    public static int port;

    @RealObject
    CloseableHttpClient real;

    @Implementation
    public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
        URI uri = request.getURI();
        HttpGet local = new HttpGet("http://127.0.0.1:" + port + "/" + uri.getHost() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        // The @Direct reflector calls the client's real execute. Calling execute on real would
        // land back in this shadow and recurse.
        return reflector(ClientReflector.class, real).execute(local);
    }

    @ForType(CloseableHttpClient.class)
    interface ClientReflector {
        @Direct
        CloseableHttpResponse execute(HttpUriRequest request);
    }
}
