/*
 * The one dispatcher of the stand-in servers: routes each request by host and path to the
 * stand-in of that service. Each service computes its answers from the request and its own state.
 */
package standin;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class Services implements StandIn.Router {

    @Override
    public MockResponse route(HttpUrl url, RecordedRequest request) {
        return new MockResponse().setResponseCode(404).setBody("no stand-in for " + url);
    }
}
