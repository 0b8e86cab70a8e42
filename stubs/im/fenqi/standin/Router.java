// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. A small router: method + path pattern, where a {name} segment matches
// one path segment and is handed to the handler as a path parameter. All five hosts point at one
// server, so their paths share this one table; where two hosts use the same path, a route may
// carry a test on the request, and the first route whose test accepts the request answers.
package im.fenqi.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public interface Condition {
        boolean accepts(Request request);
    }

    static final class Route {
        final String method;
        final String[] segments;
        final Condition condition;
        final Handler handler;

        Route(String method, String pattern, Condition condition, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.condition = condition;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    public void get(String pattern, Handler handler) {
        add("GET", pattern, null, handler);
    }

    public void post(String pattern, Handler handler) {
        add("POST", pattern, null, handler);
    }

    public void put(String pattern, Handler handler) {
        add("PUT", pattern, null, handler);
    }

    public void add(String method, String pattern, Condition condition, Handler handler) {
        routes.add(new Route(method, pattern, condition, handler));
    }

    public Reply dispatch(Request request) throws Exception {
        String[] path = split(request.path());
        Reply reply = tryRoutes(request, path);
        if (reply == null) {
            reply = Reply.notFound("no such resource: " + request.method() + " " + request.path());
        }
        return reply;
    }

    private Reply tryRoutes(Request request, String[] path) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(request.method())) {
                continue;
            }
            Map<String, String> params = route.match(path);
            if (params == null) {
                continue;
            }
            request.setPathParams(params);
            if (route.condition != null && !route.condition.accepts(request)) {
                continue;
            }
            try {
                return route.handler.handle(request);
            } catch (Routes.Fail fail) {
                return fail.reply;
            }
        }
        return null;
    }
}
