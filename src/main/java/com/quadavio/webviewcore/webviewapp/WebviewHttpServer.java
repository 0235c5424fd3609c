/*
 * Runs a small HTTP server inside the app that serves cached font files from FontDownloadManager's
 * cache directory under "/font", with a greeting on "/" and "/index". startServer tries a fixed
 * default port and falls back to a port picked by the system. It then registers the handlers,
 * starts the server and stores the bound port in the static port field from a background thread.
 * WebViewAppFragment reads that field to tell pages where the server is. The static isStarted flag
 * stops repeated starts until stopServer resets it.
 */
package com.quadavio.webviewcore.webviewapp;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.locale.FontDownloadManager;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local http server, used to serve cached font files to the web pages.
 */
public class WebviewHttpServer {

    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static WebviewHttpServer s_instance = new WebviewHttpServer();

    /**
     * Set only after a successful start. port stays 0 until the background thread in startServer
     * stores the bound port.
     */
    private static boolean isStarted = false;
    public static int port;

    public static synchronized WebviewHttpServer getInstance() {
        return s_instance;
    }

    /**
     * Null until startServer creates it.
     */
    private HttpServer mHttpServer = null;

    private HttpHandler rootHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange httpExchange) {

            if (httpExchange.getRequestMethod().equals("GET")) {
                sendResponse(httpExchange, "Welcome to local server");
            }
        }
    };

    private HttpHandler messageHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange httpExchange) {
            // POST echoes the body after parsing it as JSON; a body that does not parse is only
            // printed.
            if (httpExchange.getRequestMethod().equals("GET")) {
                sendResponse(httpExchange, "Would be all messages(stringified json)");
            } else if (httpExchange.getRequestMethod().equals("POST")) {
                InputStream inputStream = httpExchange.getRequestBody();
                String text = streamToString(inputStream);
                try {
                    JSONObject json = new JSONObject(text);
                    sendResponse(httpExchange, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private HttpHandler fontHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange httpExchange) {
            // Lets pages from any origin fetch the fonts. The header must be added before the
            // response headers are sent.
            httpExchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");

            if (httpExchange.getRequestMethod().equals("GET")) {
                final String rootPath = FontDownloadManager.INSTANCE.getFontCachePath();

                //send data
                try {
                    URI requestedUri = httpExchange.getRequestURI();
                    ULog.d("get request uri as:" + requestedUri);
                    // Only the last path segment names the file: "/font/a/b.woff2" splits into "",
                    // "font", "a", "b.woff2", so "b.woff2" is read from the cache directory. A
                    // path of "/" splits to nothing and gets no response here.
                    String[] sp = requestedUri.getPath().split("/");
                    if (sp.length > 1) {
                        String resourceFileName = sp[sp.length - 1];
                        String filePath = rootPath + "/" + resourceFileName;
                        File file = new File(filePath);
                        if (!(new File(filePath)).exists()) {
                            ULog.e("font not found: " + filePath);
                            // -1 sends the 404 with no body.
                            httpExchange.sendResponseHeaders(404, -1);
                            httpExchange.getRequestBody().close();
                        } else {
                            ULog.d("font file found: " + filePath);
                            // The stream is closed in finally even when sending fails.
                            FileInputStream fis = new FileInputStream(file);
                            try {
                                sendResponse(httpExchange, fis);
                            } finally {
                                fis.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (httpExchange.getRequestMethod().equals("POST")) {
            }
        }
    };


    private void sendResponse(HttpExchange httpExchange, InputStream inputStream) {
        try {
            // A length of 0 makes HttpServer use chunked encoding, since the size is not known
            // yet.
            httpExchange.sendResponseHeaders(200, 0);

            //切换流传递数据,此处目标为OuputStream,源为InputStream
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Reads the whole stream into memory 1 KB at a time, then writes it out in one call.
            // Closing the body ends the exchange.
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff, 0, 1024)) != -1) {
                os.write(buff, 0, len);    // buffer the data read from the input stream
            }
            os.flush();

            byte[] data = os.toByteArray();
            OutputStream outputStream = httpExchange.getResponseBody();
            outputStream.write(data);
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendResponse(HttpExchange httpExchange, String content) {

        try {
            httpExchange.sendResponseHeaders(200, content.length());
            OutputStream outputStream = httpExchange.getResponseBody();
            //use UTF-8 as default
            outputStream.write(content.getBytes(Charset.forName("UTF-8")));
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String streamToString(InputStream inputStream) {
        // The "\\A" delimiter makes the whole stream a single token; an empty stream gives "".
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    public void startServer() {

        // A repeated call returns at once while the server is running.
        if (isStarted) return;
        try {
            // Binds the default port on all interfaces with the system default backlog. If that
            // fails, for example because the port is taken, port 0 lets the OS pick a free port.
            mHttpServer = HttpServer.create(new InetSocketAddress(Constants.HG_DEFAULT_LOCAL_SERVER_PORT), 0);
        } catch (IOException e) {
            e.printStackTrace();
            ULog.d("create http server with default port failed");

            // If port is occupied, use random one
            try {
                mHttpServer = HttpServer.create(new InetSocketAddress(0), 0);

            } catch (IOException randomPortException) {
                randomPortException.printStackTrace();
            }
        }

        try {

            // A cached thread pool runs each request on pooled threads.
            mHttpServer.setExecutor(Executors.newCachedThreadPool());
            // "/" catches every path not matched by a longer context such as "/font".
            mHttpServer.createContext("/", rootHandler);
            mHttpServer.createContext("/index", rootHandler);

            mHttpServer.createContext("/font", fontHandler);
            mHttpServer.start();

            // Reads the actual bound port, which differs from the default after the fallback, and
            // publishes it in the static port field. Readers see 0 until this thread has run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InetSocketAddress inetSocketAddress = mHttpServer.getAddress();
                        int port = inetSocketAddress.getPort();
                        ULog.d("get hostname as:" + inetSocketAddress.getHostName() + ", and port as:" + port);

                        WebviewHttpServer.port = port;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


            // Set only after start() succeeds. An exception leaves the flag false, so a later call
            // tries again.
            isStarted = true;
        } catch (Exception e) {
            ULog.e("local http server start exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void stopServer() {
        if (null != mHttpServer) {
            // stop(0) stops at once without waiting for open exchanges. Resetting the flag lets
            // startServer create a new server.
            mHttpServer.stop(0);
        }
        isStarted = false;
    }
}
