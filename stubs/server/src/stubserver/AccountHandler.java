// Stand-in server: accounts (sign-up, sign-in, tokens, profile, password, photo, devices, notification preferences).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class AccountHandler implements StubServer.Handler {
    private final Store store;

    AccountHandler(Store store) {
        this.store = store;
    }

    @Override
    public boolean handle(Call c) throws IOException {
        Store.User u = store.auth(c);
        if (c.is("POST", "/users\\.json")) {
            signUp(c);
        } else if (c.is("POST", "/users/sign_in\\.json")) {
            signIn(c);
        } else if (c.is("POST", "/users/password\\.json")) {
            if (store.byEmail(Store.s(Store.o(c.json, "user"), "email")) == null) c.fail(404, "unknown e-mail");
            else c.ok();
        } else if (!c.path.startsWith("/users/") && !c.is("PUT", "/landlords/\\d+\\.json")) {
            return false;
        } else if (u == null) {
            c.fail(401, "sign in first");
        } else if (c.is("GET", "/users/info\\.json")) {
            c.send(store.user(u, c.token(), c.base()));
        } else if (c.is("PUT", "/(users|landlords)/(\\d+)\\.json")) {
            edit(c, u);
        } else if (c.is("POST", "/users/(\\d+)/profile_photo\\.json")) {
            String data = Store.s(Store.o(c.json, "user"), "profile_photo");
            if (c.id(1) != u.id || data == null) {
                c.fail(422, "no photo for this user");
            } else {
                String url = c.base() + "/photos/" + store.savePhoto(u, data);
                c.send(Store.obj("large_url", url, "thumbnail_url", url));
            }
        } else if (c.is("POST", "/users/register_device\\.json")) {
            u.devices.add(Store.s(c.json, "device_token"));
            c.send(new JsonObject());
        } else if (c.is("DELETE", "/users/sign_out\\.json")) {
            store.tokens.remove(c.token());
            u.devices.remove(Store.s(c.json, "device_token"));
            c.ok();
        } else if (c.is("GET", "/users/communication_preferences\\.json")) {
            c.send(store.preferences(u));
        } else if (c.is("PUT", "/users/communication_preferences\\.json")) {
            for (Map.Entry<String, List<String>> e : c.query.entrySet()) {
                if (e.getKey().matches("pref\\[.+]")) {
                    u.prefs.put(e.getKey().substring(5, e.getKey().length() - 1), "1".equals(e.getValue().get(0)));
                }
            }
            c.ok();
        } else {
            return false;
        }
        return true;
    }

    private void signUp(Call c) throws IOException {
        JsonObject f = Store.o(c.json, "user");
        String email = Store.s(f, "email");
        if (email == null || store.byEmail(email) != null) {
            c.fail(422, "e-mail missing or taken");
            return;
        }
        if (Store.s(f, "password") == null && Store.s(f, "facebook_id") == null) {
            c.fail(422, "password missing");
            return;
        }
        Store.User u = new Store.User();
        u.id = store.users.isEmpty() ? 1 : Collections.max(store.users.keySet()) + 1;
        u.email = email;
        u.password = Store.s(f, "password");
        u.firstName = Store.s(f, "first_name");
        u.lastName = Store.s(f, "last_name");
        u.phone = Store.s(f, "phone");
        u.businessName = Store.s(f, "business_name");
        u.facebookId = Store.s(f, "facebook_id");
        u.fbProfileImage = Store.s(f, "fb_profile_image");
        u.createdAt = Store.now();
        store.users.put(u.id, u);
        if (Store.s(f, "profile_photo") != null) store.savePhoto(u, Store.s(f, "profile_photo"));
        c.send(store.user(u, store.issue(u), c.base()));
    }

    /** E-mail and password, or a Facebook id. */
    private void signIn(Call c) throws IOException {
        JsonObject f = Store.o(c.json, "user_login");
        String facebookId = Store.s(f, "facebook_id");
        for (Store.User u : store.users.values()) {
            if (facebookId != null ? facebookId.equals(u.facebookId)
                    : u.email.equalsIgnoreCase(Store.s(f, "email")) && u.password != null && u.password.equals(Store.s(f, "password"))) {
                c.send(store.user(u, store.issue(u), c.base()));
                return;
            }
        }
        c.fail(401, "wrong e-mail or password");
    }

    /** Profile fields as user[...] or landlord[...] query parameters, or a JSON "user" (password change: 403 for a wrong current one). */
    private void edit(Call c, Store.User u) throws IOException {
        if (c.id(2) != u.id) {
            c.fail(401, "not this user's token");
            return;
        }
        JsonObject f = Store.o(c.json, "user");
        String prefix = c.m.group(1).equals("users") ? "user[" : "landlord[";
        for (Map.Entry<String, List<String>> e : c.query.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                f.addProperty(e.getKey().substring(prefix.length(), e.getKey().length() - 1), e.getValue().get(0));
            }
        }
        String password = Store.s(f, "password"), email = Store.s(f, "email");
        if ((password != null || f.has("current_password")) && !Objects.equals(u.password, Store.s(f, "current_password"))) {
            c.fail(403, "current password is wrong");
        } else if (password != null && !password.equals(Store.s(f, "password_confirmation"))) {
            c.fail(422, "passwords differ");
        } else if (email != null && store.byEmail(email) != null && store.byEmail(email) != u) {
            c.fail(422, "e-mail taken");
        } else {
            if (password != null) u.password = password;
            if (email != null) u.email = email;
            if (f.has("first_name")) u.firstName = Store.s(f, "first_name");
            if (f.has("last_name")) u.lastName = Store.s(f, "last_name");
            if (f.has("phone")) u.phone = Store.s(f, "phone");
            if (f.has("business_name")) u.businessName = Store.s(f, "business_name");
            c.ok();
        }
    }
}
