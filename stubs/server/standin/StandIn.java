/*
 * Stand-in servers for the fixed https/wss/http hosts that the code calls, reached through the
 * JVM's proxy settings (no code changes): a TLS tunnelling proxy that answers CONNECT and then
 * speaks TLS as the requested host with a leaf certificate signed by the fixed test CA in
 * stand-in/ca.pem, and a plain-http proxy. Every request goes to the Services dispatcher.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandIn implements Closeable {

    /** Computes the answer to one request; url is the URL the client asked for. */
    public interface Router {
        MockResponse route(HttpUrl url, RecordedRequest request) throws Exception;
    }

    /** Names the leaf certificate covers (a wildcard matches one label). */
    static final List<String> NAMES = List.of("localhost",
            "*.account.example", "*.company.example", "*.company-global.example", "*.company-net.example",
            "*.cn-analytics.example", "*.global-analytics.example", "*.cn-analytics-test.example",
            "*.global-analytics-test.example", "*.cn-internal.example", "*.global-internal.example",
            "*.cn-push.example", "*.global-push.example", "game-config.example", "*.game-config.example",
            "files.example", "launcher.quadavio.com", "*.quadavio.net", "*.renritia.net");

    private final MockWebServer tlsProxy = new MockWebServer();
    private final MockWebServer plainProxy = new MockWebServer();

    /** Starts both proxies on 127.0.0.1 and points the JVM's https/http proxy settings at them. */
    public static StandIn start(Router router) throws Exception {
        return new StandIn(router);
    }

    private StandIn(Router router) throws Exception {
        HeldCertificate ca;
        try (InputStream in = StandIn.class.getResourceAsStream("/stand-in/ca.pem")) {
            ca = HeldCertificate.decode(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca).commonName("stand-in")
                .duration(1, TimeUnit.DAYS);
        for (String name : NAMES) leaf.addSubjectAlternativeName(name);
        HandshakeCertificates tls = new HandshakeCertificates.Builder()
                .heldCertificate(leaf.build(), ca.certificate()).build();
        tlsProxy.useHttps(tls.sslSocketFactory(), true);
        tlsProxy.setDispatcher(new RoutingDispatcher(true, router));
        plainProxy.setDispatcher(new RoutingDispatcher(false, router));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tlsProxy.start(loopback, 0);
        plainProxy.start(loopback, 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(tlsProxy.getPort()));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(plainProxy.getPort()));
    }

    @Override
    public void close() throws IOException {
        try {
            tlsProxy.shutdown();
        } finally {
            plainProxy.shutdown();
        }
    }

    private static final class RoutingDispatcher extends Dispatcher {
        private final boolean tunnel;
        private final Router router;

        RoutingDispatcher(boolean tunnel, Router router) {
            this.tunnel = tunnel;
            this.router = router;
        }

        /** The CONNECT is the last request before the TLS handshake of each tunnelled connection. */
        @Override
        public MockResponse peek() {
            return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                if ("CONNECT".equals(request.getMethod())) return new MockResponse();
                String target = request.getRequestLine().split(" ")[1];
                HttpUrl url = tunnel ? null : HttpUrl.parse(target);
                if (url == null) {
                    String authority = request.getHeader("Host");
                    if (authority == null) authority = request.getHeader(":authority");
                    url = HttpUrl.get((tunnel ? "https://" : "http://") + authority + target);
                }
                System.out.println("[server] " + request.getMethod() + " " + url);
                return router.route(url, request);
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody("stand-in error: " + e);
            }
        }
    }
}
