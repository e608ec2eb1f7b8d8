// Stand-in server: in-memory store seeded from stubs/server/data, and the JSON shapes the app reads.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

class Store {
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

    static class User {
        long id;
        String email, password, firstName, lastName, phone, businessName, facebookId, fbProfileImage, photo, createdAt;
        boolean landlord;
        Set<Long> favorites = new LinkedHashSet<>();
        Map<Long, Integer> hidden = new HashMap<>();
        Map<String, Boolean> prefs = new HashMap<>();
        Set<String> devices = new HashSet<>();
    }

    static class Landlord {
        long id;
        String firstName, lastName, businessName, phone, photo, createdAt;
        boolean verified;
        Boolean canContact;
    }

    static class Listing {
        long id, landlordId;
        Long buildingId;
        double latitude, longitude;
        int price, bedrooms, bathrooms, category;
        boolean cats, dogs;
        String apartmentNo, streetAddress, city, state, zipcode, shortDescription, longDescription, availability, relistedAt;
        List<String> photos = new ArrayList<>(), tags = new ArrayList<>();
    }

    static class Tag {
        int id, rating;
        String label, textid;
    }

    static class Place {
        String name, address;
        double lat, lng;
    }

    static class Option {
        String title, email, push;
    }

    static class Thread {
        int id;
        long userId, listingId;
        boolean archived, read;
        List<Msg> messages = new ArrayList<>();
    }

    static class Msg {
        int id;
        boolean fromLandlord;
        String body, createdAt, readAt, locationCity, locationState;
    }

    /** All data files, merged by their top-level keys. */
    static class Seed {
        List<User> users;
        String preferencesTitle;
        List<Option> preferences;
        List<Landlord> landlords;
        Map<Long, String> buildings;
        List<Listing> listings;
        List<Tag> tags;
        List<Thread> threads;
        List<Place> places;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, Landlord> landlords = new LinkedHashMap<>();
    final Map<Long, Listing> listings = new LinkedHashMap<>();
    final Map<Integer, Thread> threads = new LinkedHashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>(), shares = new ArrayList<>();
    final Map<Long, String> buildings;
    final List<Tag> tags;
    final List<Place> places;
    final List<Option> preferences;
    final String preferencesTitle;
    int lastMessageId;

    Store(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) throw new FileNotFoundException(dir.getAbsolutePath());
        JsonObject all = new JsonObject();
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                all.add(e.getKey(), e.getValue());
            }
        }
        Seed s = GSON.fromJson(all, Seed.class);
        for (User u : s.users) users.put(u.id, u);
        for (Landlord d : s.landlords) landlords.put(d.id, d);
        for (Listing l : s.listings) listings.put(l.id, l);
        for (Thread t : s.threads) {
            threads.put(t.id, t);
            for (Msg m : t.messages) lastMessageId = Math.max(lastMessageId, m.id);
        }
        buildings = s.buildings;
        tags = s.tags;
        places = s.places;
        preferences = s.preferences;
        preferencesTitle = s.preferencesTitle;
    }

    User auth(Call c) {
        Long id = c.token() == null ? null : tokens.get(c.token());
        return id == null ? null : users.get(id);
    }

    String issue(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    /** Stores a data URI ("data:image/jpeg;base64,...") as the user's photo and returns its file name. */
    String savePhoto(User u, String dataUri) {
        u.photo = "user-" + u.id + "-" + (photos.size() + 1) + (dataUri.startsWith("data:image/png") ? ".png" : ".jpg");
        photos.put(u.photo, Base64.getMimeDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1)));
        return u.photo;
    }

    /** A stored photo, or for any other .png name a plain placeholder in a colour of its own. */
    byte[] photo(String name) throws IOException {
        if (!photos.containsKey(name) && name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[320 * 240];
            Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.4f, 0.85f));
            image.setRGB(0, 0, 320, 240, pixels, 0, 320);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            photos.put(name, out.toByteArray());
        }
        return photos.get(name);
    }

    int unread(User u) {
        int n = 0;
        for (Thread t : threads.values()) {
            if (t.userId == u.id && !t.archived && !t.read && !t.messages.isEmpty()) n++;
        }
        return n;
    }

    void post(Thread t, JsonObject message) {
        String body = s(message, "body");
        if (body == null || body.trim().isEmpty()) return;
        Msg m = new Msg();
        m.id = ++lastMessageId;
        m.body = body;
        m.createdAt = now();
        m.locationCity = s(message, "location_city");
        m.locationState = s(message, "location_state");
        t.messages.add(m);
    }

    JsonObject user(User u, String token, String base) {
        String photo = u.photo != null ? base + "/photos/" + u.photo : u.fbProfileImage;
        return obj("id", u.id, "auth_token", token, "first_name", u.firstName, "last_name", u.lastName,
                "email", u.email, "phone", u.phone, "business_name", u.businessName,
                "profile_photo_display", photo, "display_profile_image_url", photo, "fb_profile_image", u.fbProfileImage,
                "landlord", u.landlord, "verified", true, "rp_verified", false,
                "connected_to_facebook", u.facebookId != null, "hide_email", false,
                "created_at", u.createdAt, "registration_date", u.createdAt, "updated_at", u.createdAt,
                "landlord_unread_threads_count", 0, "renter_unread_threads_count", unread(u));
    }

    JsonObject landlord(Landlord d, String base) {
        String photo = base + "/photos/" + d.photo;
        int count = 0;
        for (Listing l : listings.values()) {
            if (l.landlordId == d.id) count++;
        }
        return obj("id", d.id, "first_name", d.firstName, "last_name", d.lastName, "business_name", d.businessName,
                "phone", d.phone, "full_url", base + "/landlords/" + d.id, "listings_count", count, "organic", false,
                "verified", d.verified, "rp_verified", d.verified, "can_contact", d.canContact != Boolean.FALSE, "can_contact?", d.canContact != Boolean.FALSE,
                "profile_photo_display", photo, "display_profile_image_url", photo, "created_at", d.createdAt);
    }

    JsonObject listing(Listing l, User viewer, String base) {
        Landlord d = landlords.get(l.landlordId);
        JsonArray photoArray = new JsonArray();
        for (int i = 0; i < l.photos.size(); i++) {
            String url = base + "/photos/" + l.photos.get(i);
            photoArray.add(obj("id", l.id * 100 + i, "large_image_url", url, "thumbnail_image_url", url));
        }
        double sum = 0;
        int n = 0, favorites = 0;
        for (Listing x : listings.values()) {
            if (x.bedrooms == l.bedrooms) {
                sum += x.price;
                n++;
            }
        }
        for (User u : users.values()) {
            if (u.favorites.contains(l.id)) favorites++;
        }
        double average = sum / n;
        return obj("id", l.id, "listing_id", l.id, "type", "listing", "latitude", l.latitude, "longitude", l.longitude,
                "price", l.price, "bedrooms", l.bedrooms, "bathrooms", l.bathrooms, "category", l.category,
                "cats", l.cats, "dogs", l.dogs, "favorited", viewer != null && viewer.favorites.contains(l.id),
                "favorites_count", favorites, "street_address", l.streetAddress, "city", l.city, "state", l.state,
                "zipcode", l.zipcode, "apartment_no", l.apartmentNo, "is_approximate_address", false,
                "availability", l.availability, "relisted_at", l.relistedAt, "updated_at", l.relistedAt,
                "full_url", base + "/listings/" + l.id, "short_url", base + "/listings/" + l.id,
                "short_description", l.shortDescription, "long_description", l.longDescription,
                "contact_first_name", d.firstName, "contact_last_name", d.lastName, "contact_phone", d.phone,
                "owned_by_current_user", false, "viewed", false, "clustered", false,
                "building_id", l.buildingId, "building_name", l.buildingId == null ? null : buildings.get(l.buildingId),
                "average_rent", obj("average_price", Math.round(average),
                        "percent_diff", Math.round((l.price - average) * 1000 / average) / 10.0),
                "rp_verified", d.verified, "photos", photoArray, "landlord", landlord(d, base));
    }

    /** One row for several listings of a building: the first one's place and photos, and all of them under "listings". */
    JsonObject building(List<Listing> members, User viewer, String base) {
        JsonObject o = listing(members.get(0), viewer, base);
        JsonArray children = new JsonArray();
        for (Listing l : members) children.add(listing(l, viewer, base));
        o.addProperty("id", members.get(0).buildingId);
        o.addProperty("listing_id", members.get(0).buildingId);
        o.addProperty("type", "building");
        o.remove("apartment_no");
        o.add("listings", children);
        return o;
    }

    JsonObject thread(Thread t, String base, boolean newestFirst) {
        User u = users.get(t.userId);
        Listing l = listings.get(t.listingId);
        Landlord d = landlords.get(l.landlordId);
        String userPhoto = u.photo != null ? base + "/photos/" + u.photo : u.fbProfileImage;
        List<JsonObject> messages = new ArrayList<>();
        for (Msg m : t.messages) {
            JsonObject sender = m.fromLandlord
                    ? obj("id", d.id, "first_name", d.firstName, "last_name", d.lastName, "phone", d.phone,
                            "profile_photo_display", base + "/photos/" + d.photo, "display_profile_image_url", base + "/photos/" + d.photo)
                    : obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "phone", u.phone,
                            "profile_photo_display", userPhoto, "display_profile_image_url", userPhoto);
            messages.add(obj("id", m.id, "body", m.body, "created_at", m.createdAt, "read_at", m.readAt,
                    "message_thread_id", t.id, "location_city", m.locationCity, "location_state", m.locationState,
                    "sender", sender));
        }
        if (newestFirst) Collections.reverse(messages);
        Msg last = t.messages.isEmpty() ? null : t.messages.get(t.messages.size() - 1);
        return obj("id", t.id, "archived", t.archived, "is_landlord", false, "read", t.read,
                "landlord", landlord(d, base), "listing", listing(l, u, base), "messages", messages,
                "last_message", last == null ? null : last.body, "last_sent", last == null ? null : last.createdAt);
    }

    JsonObject preferences(User u) {
        JsonArray options = new JsonArray();
        for (Option o : preferences) {
            options.add(obj("title", o.title,
                    "email", obj("notify", !Boolean.FALSE.equals(u.prefs.get(o.email)), "param", o.email),
                    "push", obj("notify", !Boolean.FALSE.equals(u.prefs.get(o.push)), "param", o.push)));
        }
        return obj("title", preferencesTitle, "options", options);
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    static JsonObject o(JsonObject parent, String key) {
        return parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : new JsonObject();
    }

    static String s(JsonObject parent, String key) {
        return parent.has(key) && !parent.get(key).isJsonNull() ? parent.get(key).getAsString() : null;
    }

    static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    static Date date(String text) {
        try {
            return new SimpleDateFormat(DATE, Locale.US).parse(text);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
