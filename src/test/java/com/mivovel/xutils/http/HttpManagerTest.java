/*
 * Tests the xutils HTTP layer against a local JDK HttpServer. The server logs each request as
 * "METHOD path rawQuery body" and answers with JSON whose n is how many requests it has logged.
 * The JVM's http.proxyHost and http.proxyPort properties send the app's absolute URLs to this
 * server, so the real request building, encoding and parsing all run. tearDown stops the server
 * and clears the properties after each test.
 */
package com.mivovel.xutils.http;

import android.os.Looper;

import com.mivovel.response.BaseResult;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.common.util.XIOUtil;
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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        x.Ext.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the operating system choose a free port, which is read back when the proxy
        // port is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // only the app's own paths are counted, not the location stand-in's start-up lookup
        server.createContext("/help/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The body is read in full as UTF-8. getRawQuery() is null when there is no query,
                // and the line then shows the word "null".
                String body = new String(XIOUtil.readBytes(ex.getRequestBody()), "UTF-8");
                String line = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                        + ex.getRequestURI().getRawQuery() + " " + body;
                // The handler runs on the server's thread, not the test thread.
                synchronized (requests) {
                    requests.add(line);
                }
                // The size is read after the add, so the first request gets n=1 and the second
                // n=2.
                byte[] out = ("{\"code\":1,\"n\":" + requests.size() + "}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The port is only known after create, so the properties can only be set once the server
        // exists.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the properties keeps later tests from being sent through a port that is now
        // closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void postSendsFormBodyAndParsesIntoBaseResult() throws Exception {
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/user/userLogin");
        params.addBodyParameter("userPhone", "13800000000");
        params.addBodyParameter("userPassword", "a b&c");
        // Single-element arrays let the anonymous callback write results that the test thread then
        // reads.
        final BaseResult[] got = new BaseResult[1];
        final boolean[] finished = new boolean[1];
        x.http().post(params, new Callback.CommonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                got[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                throw new AssertionError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        // Polls for at most 500 rounds of 10 ms, about five seconds. idle() runs the callbacks
        // posted to the main looper, and the sleep gives the background request time to finish.
        for (int i = 0; i < 500 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(got[0]);
        assertEquals("{\"code\":1,\"n\":1}", got[0].getResult());
        assertEquals("13800000000", got[0].getParams().getStringParameter("userPhone"));
        // The query is "null" because a POST carries its parameters in the body. "a b&c" is
        // form-encoded: the space becomes "+" and "&" becomes "%26".
        assertEquals("POST /help/user/userLogin null userPhone=13800000000&userPassword=a+b%26c", requests.get(0));
    }

    @Test
    public void notUseCacheAlwaysAsksTheServer() throws Throwable {
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/home/home/homeList");
        params.addBodyParameter("page", "1");
        params.setCacheMaxAge(60 * 1000);
        // notUseCache comes after the 60-second max age, and both getSync calls still reach the
        // server, so n goes 1 and then 2.
        params.notUseCache();
        assertEquals("{\"code\":1,\"n\":1}", x.http().getSync(params, String.class));
        assertEquals("{\"code\":1,\"n\":2}", x.http().getSync(params, String.class));
        // For a GET the body parameters go into the query as "page=1". The body is empty, which
        // leaves a trailing space in the logged line.
        assertEquals("GET /help/home/home/homeList page=1 ", requests.get(1));
    }
}
