// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. A plain JDK com.sun.net.httpserver server on 127.0.0.1 that serves
// the paths the app's api clients call on all five hosts; the app points every host at it
// (DataManager.setBuildConfigValue(key, getUrl())), so their paths share one table (Router).
//
//   StandInBackend backend = StandInBackend.start(0);   // 0: any free port
//   backend.getUrl();                                     // "http://127.0.0.1:<port>"
//   backend.store();                                      // what the app sent, in memory
//   backend.stop();
//
// From the command line: java ... im.fenqi.standin.StandInBackend <port>
package im.fenqi.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInBackend {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final ProductData data;
    private final Router router = new Router();
    private final List<String> requestLog = new ArrayList<>();

    private StandInBackend(int port) throws IOException {
        data = ProductData.load();
        store = new Store(data.cashLoanWhiteListByDefault());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One thread: requests are answered one after the other, in the order they came.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);

        new PlatformRoutes(store, data).register(router);
        new PosRoutes(store, data).register(router);
        new PdlRoutes(store, data).register(router);
        new CashLoanRoutes(store, data).register(router);
        new UbtRoutes(store, data).register(router);
        new PageRoutes(store, data).register(router);

        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Starts the stand-in on 127.0.0.1 at the port (0 = any free port).
     */
    public static StandInBackend start(int port) throws IOException {
        StandInBackend backend = new StandInBackend(port);
        backend.server.start();
        return backend;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public ProductData data() {
        return data;
    }

    /** "METHOD /path?query" of every request received so far, oldest first. */
    public synchronized List<String> requestLog() {
        return Collections.unmodifiableList(new ArrayList<>(requestLog));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = Request.readAll(exchange.getRequestBody());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    rawQuery, exchange.getRequestHeaders(), body);
            synchronized (this) {
                requestLog.add(request.method() + " " + request.path() + (rawQuery == null ? "" : "?" + rawQuery));
            }
            reply = updateRequired(request) ? Reply.error(405, "UPDATE_REQUIRED", "当前版本过低，请升级到最新版本")
                    : router.dispatch(request);
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("stand-in backend: " + trace);
            reply = Reply.error(500, "SERVER_ERROR", String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers().entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        byte[] out = reply.body();
        exchange.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }
        exchange.close();
    }

    /**
     * With a lowest app version set (ProductData.setMinAppVersion), an api request whose
     * app-version header is missing or lower is refused with 405, which the app answers with its
     * update notice (RestResponseHandler, push/AppUpdater). Pages and downloads are still served.
     */
    private boolean updateRequired(Request request) {
        String min = data.minAppVersion();
        if (min == null || min.isEmpty() || request.path().startsWith("/html/") || request.path().startsWith("/download/")) {
            return false;
        }
        String version = request.header("app-version");
        return version == null || compareVersions(version, min) < 0;
    }

    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseIntOrZero(pa[i]) : 0;
            int y = i < pb.length ? parseIntOrZero(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInBackend backend = start(port);
        System.out.println(backend.getUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
