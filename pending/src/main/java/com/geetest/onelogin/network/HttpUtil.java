/*
 * Static helpers that open, configure and run HTTP or HTTPS requests and return the response text.
 * request drives the full flow: openConnectionOrThrow parses the URL, records its host in
 * HostManager and opens the connection, through the given Network when one is passed on API 21 or
 * later. configureConnection then sets the method, timeouts and headers, logRequestHeaders prints
 * them, the body is written for POST, and the reply or error stream is read with readStreamOrNull.
 * Each HTTPS connection opened here gets a hostname verifier that checks the same HostManager host
 * set, so a host must be added before its handshake is verified. Failures come back as text,
 * either in an error buffer or in the returned string, rather than as exceptions.
 */
package com.geetest.onelogin.network;

import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpUtil {


    public static String joinUrl(String a, String b) {
        if (a.endsWith("/") && b.startsWith("/")) {
            return a + b.substring(1);
        }
        if (!a.endsWith("/") && !b.startsWith("/")) {
            return a + "/" + b;
        }
        return a + b;
    }

    /**
     * Opens a connection without configuring it. Returns null when the URL cannot be parsed or
     * opening throws, with the reason appended to error. Unlike openConnectionOrThrow, it logs the
     * host and does not report the exception.
     */
    public static HttpURLConnection openConnection(String urlString, Network network, StringBuffer error) {
        HttpURLConnection urlConnection = null;
        URL url = parseUrl(urlString);
        if (url == null) {
            error.append("urlString is null");
        } else {
            DebugLog.log("getUrlConnection host:" + url.getHost());
            // The host has to be registered before the connection is used, because the verifier
            // installed below rejects any host that HostManager does not contain.
            HostManager.getInstance().addHost(url.getHost());
            try {
                if ("https".equals(url.getProtocol().toLowerCase())) {
                    // Network.openConnection exists only from API 21, so older devices, or a null
                    // network, fall back to the default route.
                    if (network == null || Build.VERSION.SDK_INT < 21) {
                        urlConnection = (HttpsURLConnection) url.openConnection();
                        applyHostnameVerifier((HttpsURLConnection) urlConnection);
                    } else {
                        urlConnection = (HttpsURLConnection) network.openConnection(url);
                        applyHostnameVerifier((HttpsURLConnection) urlConnection);
                    }
                } else if (network == null || Build.VERSION.SDK_INT < 21) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } else {
                    urlConnection = (HttpURLConnection) network.openConnection(url);
                }
            } catch (Exception e) {
                error.append("url: ")
                        .append(urlString)
                        .append(", error: ")
                        .append(e.toString());
            }
        }
        return urlConnection;
    }

    /**
     * Builds "k=v&k=v" from the map in its iteration order, e.g. {a=1, b=2} gives "a=1&b=2". Keys
     * and values are appended as they are.
     */
    public static StringBuffer buildQuery(Map<String, String> map) {
        StringBuffer query = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                query.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue())
                        .append("&");
            }
            // Removes the trailing "&". For an empty map the buffer is empty, so this call throws;
            // the exception is caught and an empty buffer is returned.
            query.deleteCharAt(query.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    /**
     * Installs a verifier that accepts a host only when it is non-empty, is in the HostManager
     * host set, and is also accepted by the platform default verifier. When there is no default
     * verifier, that last check counts as accepted.
     */
    private static void applyHostnameVerifier(HttpsURLConnection connection) {
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                if (!TextUtils.isEmpty(host)) {
                    boolean origHostnameVerifierResponse = true;
                    HostnameVerifier origHostnameVerifier =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    if (origHostnameVerifier != null) {
                        origHostnameVerifierResponse = origHostnameVerifier.verify(host, session);
                    }
                    return HostManager.getInstance().containsHost(host) && origHostnameVerifierResponse;
                }
                return false;
            }
        });
    }

    /**
     * Reads the stream to its end and decodes it with the platform default charset. On an
     * IOException the bytes read so far are returned and the stream is left open; it is closed
     * only after a full read.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(baos.toByteArray());
    }

    // 读取流，读取失败时返回 null
    private static String readStreamOrNull(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        String result = null;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            result = new String(baos.toByteArray());
            baos.close();
        } catch (IOException e) {
            ErrorReporter.report((Object) e);
            LogUtil.error("ReadStreamError: " + e.toString());
        }
        return result;
    }

    /**
     * Returns null instead of throwing when the string is null or not a valid URL, so callers must
     * test for null.
     */
    public static URL parseUrl(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            LogUtil.info("获取请求: " + urlString + " 失败: " + e.toString());
        }
        return url;
    }

    /**
     * Must run before the connection is connected, which is why request calls it after
     * configureConnection but before writing the body or reading the response code. Each header is
     * logged with its values joined by trailing commas, e.g. [a, b] gives "a,b,".
     */
    public static void logRequestHeaders(HttpURLConnection conn) {
        if (conn != null) {
            Map<String, List<String>> map = conn.getRequestProperties();
            if (map != null && map.size() > 0) {
                Iterator<Map.Entry<String, List<String>>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> entry = iterator.next();
                    String key = entry.getKey();
                    List<String> values = entry.getValue();
                    StringBuilder valuesStrBuilder = new StringBuilder();
                    for (int i = 0; i < values.size(); i++) {
                        valuesStrBuilder.append(values.get(i)).append(",");
                    }
                    DebugLog.log("Header key: " + key + " value: " + valuesStrBuilder.toString());
                }
            }
        }
    }


    /**
     * Chooses the route the same way as openConnection, but does not log the host. Any exception
     * from opening is reported to ErrorReporter before it is appended to error, and null is
     * returned on failure.
     */
    public static HttpURLConnection openConnectionOrThrow(String urlString, Network network,
                                                          StringBuffer error) throws Exception {
        HttpURLConnection urlConnection = null;
        URL url = parseUrl(urlString);
        if (url == null) {
            error.append("Error: Parse URL fail");
        } else {
            HostManager.getInstance().addHost(url.getHost());
            try {
                if ("https".equals(url.getProtocol().toLowerCase())) {
                    if (network == null || Build.VERSION.SDK_INT < 21) {
                        urlConnection = (HttpsURLConnection) url.openConnection();
                        applyHostnameVerifier((HttpsURLConnection) urlConnection);
                    } else {
                        urlConnection = (HttpsURLConnection) network.openConnection(url);
                        applyHostnameVerifier((HttpsURLConnection) urlConnection);
                    }
                } else {
                    if (network == null || Build.VERSION.SDK_INT < 21) {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    } else {
                        urlConnection = (HttpURLConnection) network.openConnection(url);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report((Object) e);
                error.append("Url: ")
                        .append(urlString)
                        .append(", Error: ")
                        .append(e.toString());
            }
        }
        return urlConnection;
    }


    /**
     * Must be called before connecting. GET disables output; POST enables it and turns off caches.
     * The timeout is in milliseconds and applies to both connect and read, where 0 means no limit.
     * Headers are set with setRequestProperty, so each key replaces any earlier value.
     */
    public static void configureConnection(HttpURLConnection urlConnection, boolean isPost,
                                           Map<String, String> headers, int timeout)
            throws Exception {
        if (!isPost) {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
        } else {
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
        }
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        if (headers != null && headers.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                urlConnection.setRequestProperty(key, value);
            }
        }
    }


    /**
     * Runs one request and returns text: the response body for code 200, otherwise a message built
     * from reportTag, the URL, and the code or exception. A failed body read on 200 yields null.
     * The connection is disconnected in finally whenever one was opened.
     */
    public static String request(String urlString, boolean isPost, Map<String, String> headers,
                                 byte[] body, Network network, String reportTag, int timeout) {
        String msg;
        HttpURLConnection urlConnection = null;
        try {
            StringBuffer error = new StringBuffer();
            urlConnection = openConnectionOrThrow(urlString, network, error);
            if (urlConnection == null) {
                msg = error.toString();
            } else {
                configureConnection(urlConnection, isPost, headers, timeout);
                logRequestHeaders(urlConnection);
                if (isPost) {
                    // A POST with a null or empty body sends no payload.
                    if (body != null && body.length > 0) {
                        OutputStream out = urlConnection.getOutputStream();
                        out.write(body);
                        out.flush();
                        out.close();
                    }
                }
                int responseCode = urlConnection.getResponseCode();
                LogUtil.debug(reportTag + " ResponseCode: " + responseCode);
                // Only 200 counts as success. Any other code, including other 2xx codes, takes the
                // error path, where the error stream text is logged but not returned.
                if (responseCode == 200) {
                    InputStream is = urlConnection.getInputStream();
                    msg = readStreamOrNull(is);
                } else {
                    // getErrorStream can be null, for instance when the server sent no body, so it
                    // is checked before reading.
                    InputStream errorIs = urlConnection.getErrorStream();
                    String errorMsg = errorIs == null ? null : readStreamOrNull(errorIs);
                    LogUtil.error(reportTag + " Url: " + urlString + ", ResponseCode: " + responseCode + ", Msg: " + errorMsg);
                    msg = reportTag + " Url: " + urlString + ", ResponseCode: " + responseCode;
                }
            }
        } catch (Exception e) {
            ErrorReporter.report((Object) e);
            LogUtil.error(reportTag + " Url: " + urlString + ", Error: " + e.toString());
            msg = reportTag + " Url: " + urlString + ", Error: " + e.toString();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return msg;
    }


}
