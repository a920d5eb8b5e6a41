/*
 * Checks that GetData turns a coordinate pair into an address in two requests and then answers the
 * same lookup from its cache. A loopback HttpServer is set as the HTTP proxy through system
 * properties, so the library's plain-HTTP requests reach it. It logs each request's method, path
 * and raw query, and answers the coordinate converter with Base64 fields and the address service
 * with a fixed address. lookUp starts the asynchronous call and pumps the main looper until a
 * listener callback fills in the result.
 */
package com.mivovel.net;

import android.os.Looper;
import android.util.Base64;

import com.mivovel.bean.BeanBaiduAddress;
import com.mivovel.xutils.x;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetDataTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the synchronized
     * block.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // The xutils runtime needs the application before GetData makes any request.
        x.Ext.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port; the chosen port is read back for the proxy
        // setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // only the two services GetData asks are served and counted: the app's own start-up
        // requests (the location stand-in's address lookup) find nothing here
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                synchronized (requests) {
                    // A logged entry looks like "GET
                    // /ag/coord/convert?from=0&to=4&x=116.4&y=39.91".
                    requests.add(ex.getRequestMethod() + " " + path + "?" + ex.getRequestURI().getRawQuery());
                }
                String answer;
                if (path.equals("/ag/coord/convert")) {
                    // the converted point, Base64-encoded as the converter answers
                    answer = "{\"error\":0,\"x\":\"" + b64("116.41") + "\",\"y\":\"" + b64("39.92") + "\"}";
                } else {
                    // Any other path served here, in practice the address service, gets a fixed
                    // formatted address and location.
                    answer = "{\"row\":{\"result\":{\"location\":{\"lng\":116.41,\"lat\":39.92},"
                            + "\"formatted_address\":\"北京市东城区\"}}}";
                }
                byte[] out = answer.getBytes("UTF-8");
                // The exact body length is sent, so the client knows where the response ends.
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        };
        // Only these two paths have handlers.
        server.createContext("/ag/coord/convert", handler);
        server.createContext("/api/getaddressbylngb", handler);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so that later tests do not send HTTP traffic to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static String b64(String s) {
        // NO_WRAP keeps the encoded value on one line inside the JSON string.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    private String lookUp() throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back to this method.
        final String[] address = new String[1];
        GetData.get().getAddressFromLocationForBaiduDefault(116.40, 39.91,
                new GetData.OnLocationGetAddressListener() {
                    @Override
                    public void onLoactionGetFinish(BeanBaiduAddress result) {
                        address[0] = result.getRow().getResult().getFormatted_address();
                    }

                    @Override
                    public void onFailure() {
                        address[0] = "failure";
                    }
                });
        // At most 500 rounds of 10 ms, about five seconds; each round runs callbacks posted to the
        // main looper.
        for (int i = 0; i < 500 && address[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return address[0];
    }

    @Test
    public void addressFromCoordinatesIsConvertedThenLookedUpAndCachedForADay() throws Exception {
        assertEquals("北京市东城区", lookUp());
        // 116.40 passed as a double is written as 116.4 in the query; the converter's source and
        // target are 0 and 4.
        assertEquals("GET /ag/coord/convert?from=0&to=4&x=116.4&y=39.91", requests.get(0));
        // The second request uses the converted point decoded from the Base64 answer, 116.41 and
        // 39.92, not the original coordinates.
        assertEquals("GET /api/getaddressbylngb?lngx=116.41&lngy=39.92", requests.get(1));
        // within the one-day cache age both answers come from the cache: the server is not asked again
        assertEquals("北京市东城区", lookUp());
        // Still the two requests from the first lookup.
        assertEquals(2, requests.size());
    }
}
