/*
 * The one dispatcher of the stand-in servers: routes each request by host and path to the
 * stand-in of that service. Each service computes its answers from the request and its own state.
 */
package standin;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class Services implements StandIn.Router {

    public final EventLogServer eventLog = new EventLogServer();
    public final AgreementServer agreement = new AgreementServer();
    public final PushServer push = new PushServer();
    public final AccountServer account = new AccountServer();
    public final PayServer pay = new PayServer(account);
    public final FontServer fonts = new FontServer();
    public final BulletinServer bulletin = new BulletinServer();
    public final PortalServer portal = new PortalServer();
    public final FileServer files = new FileServer(new File(System.getProperty("basedir", "."), "target/stand-in-files"));
    public final UpdateServer updates = new UpdateServer(files);

    @Override
    public MockResponse route(HttpUrl url, RecordedRequest request) throws Exception {
        String host = url.host();
        if (host.startsWith("notification") && url.encodedPath().equals("/ws")) return push.upgrade();
        if (host.contains("analytics")) return eventLog.route(url, request);
        if (url.encodedPath().matches("/u8/user/info/v2/(agreement_version|update_agreement)")) return agreement.route(url, request);
        if (host.matches("as.*\\.account\\.example") && url.encodedPath().matches("/(user/)?pay/.*")) return pay.route(url, request);
        if (host.matches("(as|core-api-account).*\\.account\\.example") || url.encodedPath().endsWith("/api/gift/exchange")) return account.route(url, request);
        if (host.equals("static.company.example") && url.encodedPath().startsWith("/web-font/")) return fonts.route(url, request);
        if (host.equals("bulletin.company.example") && url.encodedPath().equals("/bulletin/v2/info")) return bulletin.route(url);
        if (host.equals("portal.company.example")) return portal.route(url);
        if (host.equals(FileServer.HOST)) return files.route(url, request);
        if (UpdateServer.HOSTS.contains(host)) return updates.route(url, request);
        return new MockResponse().setResponseCode(404).setBody("no stand-in for " + url);
    }
}
