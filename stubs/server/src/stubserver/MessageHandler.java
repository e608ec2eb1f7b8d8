// Stand-in server: message threads per user and listing (list, open, start, reply, archive).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MessageHandler implements StubServer.Handler {
    private final Store store;

    MessageHandler(Store store) {
        this.store = store;
    }

    @Override
    public boolean handle(Call c) throws IOException {
        if (!c.path.startsWith("/messages")) return false;
        Store.User u = store.auth(c);
        if (u == null) {
            c.fail(401, "sign in first");
        } else if (c.is("GET", "/messages\\.json")) {
            boolean archived = "true".equals(c.q("archived"));
            List<Store.Thread> list = new ArrayList<>();
            for (Store.Thread t : store.threads.values()) {
                if (t.userId == u.id && t.archived == archived && !t.messages.isEmpty()) list.add(t);
            }
            list.sort(Comparator.comparing((Store.Thread t) -> Store.date(t.messages.get(t.messages.size() - 1).createdAt)).reversed());
            JsonArray threads = new JsonArray();
            for (Store.Thread t : list) threads.add(store.thread(t, c.base(), true));
            c.send(Store.obj("threads", threads));
        } else if (c.is("POST", "/messages\\.json")) {
            JsonObject message = Store.o(c.json, "message");
            long listingId = message.get("listing_id").getAsLong();
            if (!store.listings.containsKey(listingId)) {
                c.fail(404, "no such listing");
                return true;
            }
            Store.Thread thread = null;
            for (Store.Thread t : store.threads.values()) {
                if (t.userId == u.id && t.listingId == listingId) thread = t;
            }
            if (thread == null) {
                thread = new Store.Thread();
                thread.id = store.threads.isEmpty() ? 1 : Collections.max(store.threads.keySet()) + 1;
                thread.userId = u.id;
                thread.listingId = listingId;
                thread.read = true;
                store.threads.put(thread.id, thread);
            }
            thread.archived = false;
            store.post(thread, message);
            c.send(store.thread(thread, c.base(), false));
        } else if (c.is("PUT", "/messages/archive\\.json")) {
            for (JsonElement id : Store.o(c.json, "message").getAsJsonArray("threads")) {
                Store.Thread t = store.threads.get(id.getAsInt());
                if (t != null && t.userId == u.id) t.archived = true;
            }
            c.ok();
        } else if (c.is("GET", "/messages/(\\d+)(\\.json)?") || c.is("POST", "/messages/(\\d+)/reply\\.json")) {
            Store.Thread t = store.threads.get((int) c.id(1));
            if (t == null || t.userId != u.id) {
                c.fail(404, "no such thread");
            } else if (c.method.equals("POST")) {
                store.post(t, Store.o(c.json, "message"));
                c.ok();
            } else {
                t.read = true;
                for (Store.Msg m : t.messages) {
                    if (m.fromLandlord && m.readAt == null) m.readAt = Store.now();
                }
                c.send(store.thread(t, c.base(), false));
            }
        } else {
            return false;
        }
        return true;
    }
}
