package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's own server and the outside web services the app and the SDK stand-ins
 * call. Clients reach it as an HTTP proxy (http.proxyHost/http.proxyPort), so each request names
 * the app's own address; the server answers by path alone. Paths without an endpoint serve the
 * stored file of that path (pictures the data names, uploads).
 *
 * <pre>
 *   ReplacementServer server = new ReplacementServer();
 *   int port = server.start(0);   // 0: any free port on 127.0.0.1
 *   ...
 *   server.stop();
 * </pre>
 */
public class ReplacementServer {

    /** Answers one path. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private final Store store;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private HttpServer server;

    /** A server holding the seeded data (see Seed). */
    public ReplacementServer() {
        this(Seed.seed(new Store()));
    }

    public ReplacementServer(Store store) {
        this.store = store;
        HelpApi.register(this, store);
        MapApi.register(this, store);
        ImApi.register(this, store);
        UploadApi.register(this, store);
        AccountApi.register(this, store);
        TaskApi.register(this, store);
        PayApi.register(this, store);
        OrderApi.register(this, store);
        WalletApi.register(this, store);
        ProfileApi.register(this, store);
        PushApi.register(this, store);
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public Store getStore() {
        return store;
    }

    /** Starts listening on 127.0.0.1 and returns the port (a free one when port is 0). */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return getPort();
    }

    public int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = routes.get(request.path);
            if (endpoint != null) {
                reply = endpoint.handle(request);
            } else {
                Store.StoredFile file = store.file(request.path);
                reply = file == null ? Reply.notFound() : new Reply(200, file.contentType, file.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** Runs the server on the port given as the first argument (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer server = new ReplacementServer();
        System.out.println("replacement server on 127.0.0.1:" + server.start(port));
    }
}
