// Stand-in server for the app's backend and the Google web APIs (under /maps/api), on loopback, from an in-memory store.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    /** The requests received since the last start, before they are answered, as "METHOD path json-body"; tests read what the app sent. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    interface Handler {
        boolean handle(Call c) throws IOException;
    }

    /** args[0]: the port (default 8080). The seed data is read from -Dstubserver.data (default stubs/server/data). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server with a fresh store; port 0 takes a free port (see getAddress().getPort()). Stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        CALLS.clear();
        Store store = new Store(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        Handler[] handlers = {new AccountHandler(store), new ListingHandler(store), new MessageHandler(store),
                new GoogleHandler(store), c -> photo(c, store)};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            Call c = new Call(ex);
            CALLS.add(c.method + " " + c.path + " " + c.json);
            try {
                for (Handler h : handlers) {
                    if (h.handle(c)) break;
                }
                if (c.status == 0) c.fail(404, "no such endpoint");
            } catch (RuntimeException e) {
                e.printStackTrace();
                c.fail(500, e.toString());
            }
            System.out.println(c.method + " " + ex.getRequestURI() + " -> " + c.status);
        });
        server.start();
        return server;
    }

    private static boolean photo(Call c, Store store) throws IOException {
        if (!c.is("GET", "/photos/(.+)")) return false;
        byte[] bytes = store.photo(c.m.group(1));
        if (bytes == null) c.fail(404, "no such photo");
        else c.send(200, c.path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        return true;
    }
}
