// Stand-in server: one HTTP exchange, with its query, form or JSON body, auth token and replies.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Call {
    final HttpExchange ex;
    final String method, path;
    /** Query parameters, plus the fields of a form body. */
    final Map<String, List<String>> query = new LinkedHashMap<>();
    JsonObject json = new JsonObject();
    Matcher m;
    int status;

    Call(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        parse(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) json = JsonParser.parseString(body).getAsJsonObject();
        else parse(body);
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            query.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>())
                    .add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    String q(String name) {
        List<String> v = query.get(name);
        return v == null ? null : v.get(0);
    }

    /** Values of a list parameter, sent repeated (a[]=1&a[]=2) or as one list text (a[]=[1, 2]). */
    List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (String v : query.getOrDefault(name, Collections.<String>emptyList())) {
            for (String p : v.replaceAll("^\\[|\\]$", "").split(",")) {
                if (!p.trim().isEmpty()) out.add(decode(p.trim()));
            }
        }
        return out;
    }

    double d(String name, double fallback) {
        try {
            return Double.parseDouble(q(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    int i(String name, int fallback) {
        return (int) d(name, fallback);
    }

    boolean is(String method, String regex) {
        m = Pattern.compile(regex).matcher(path);
        return this.method.equals(method) && m.matches();
    }

    long id(int group) {
        return Long.parseLong(m.group(group));
    }

    String token() {
        return q("auth_token") != null ? q("auth_token") : Store.s(json, "auth_token");
    }

    /** The server as the caller reached it, for the photo and page URLs in answers. */
    String base() {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    void send(JsonElement body) throws IOException {
        send(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    void fail(int code, String error) throws IOException {
        send(code, "application/json; charset=utf-8", Store.obj("error", error).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with an empty body: the app's Callback<Void> calls take nothing else. */
    void ok() throws IOException {
        send(200, null, null);
    }

    void send(int code, String type, byte[] body) throws IOException {
        status = code;
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
        ex.close();
    }
}
