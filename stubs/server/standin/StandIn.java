/*
 * Stand-in servers for the fixed https/wss/http hosts that the code calls, reached through the
 * JVM's proxy settings (no code changes): a TLS tunnelling proxy that answers CONNECT and then
 * speaks TLS as the requested host with a leaf certificate signed by the fixed test CA in
 * stand-in/ca.pem, and a plain-http proxy. Every request goes to the router of the latest start
 * (a Services dispatcher). Once started they stay up for the rest of the JVM, as the network does
 * between test classes; a start with another router replaces them (the proxy settings move to the
 * new pair first, then open connections to the old pair drop, as when a service is redeployed);
 * outage() takes them down until the next start.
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

    private static StandIn running;

    private final MockWebServer tlsProxy = new MockWebServer();
    private final MockWebServer plainProxy = new MockWebServer();
    private volatile Router router;

    /**
     * Routes every request to the given router from now on, starting both proxies on 127.0.0.1 and
     * pointing the JVM's https/http proxy settings at them when they are not up.
     */
    public static synchronized StandIn start(Router router) throws Exception {
        if (running != null && running.router != router) {
            StandIn old = running;
            running = new StandIn(router);
            old.tlsProxy.shutdown();
            old.plainProxy.shutdown();
        }
        if (running == null) running = new StandIn(router);
        return running;
    }

    /** A network outage: both proxies stop, so connections are refused until the next start. */
    public static synchronized void outage() throws IOException {
        if (running == null) return;
        try {
            running.tlsProxy.shutdown();
        } finally {
            running.plainProxy.shutdown();
            running = null;
        }
    }

    private StandIn(Router router) throws Exception {
        this.router = router;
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
        tlsProxy.setDispatcher(new RoutingDispatcher(true));
        plainProxy.setDispatcher(new RoutingDispatcher(false));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tlsProxy.start(loopback, 0);
        plainProxy.start(loopback, 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(tlsProxy.getPort()));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(plainProxy.getPort()));
    }

    /** The stand-ins stay up: the next start routes to its own router. */
    @Override
    public void close() {
    }

    private final class RoutingDispatcher extends Dispatcher {
        private final boolean tunnel;

        RoutingDispatcher(boolean tunnel) {
            this.tunnel = tunnel;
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
