// Stand-in for the app's backend server (the UserInterface and SurveyInterface paths), which can't be had here:
// a Retrofit Client that serves every path in memory, seeded from /backend-seed.json. Errors answer an HTTP
// error status with {"error": "..."}.
package com.talvolio.samplemeapp.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

public class StubBackend implements Client {

    private static final Pattern ANSWER_KEY = Pattern.compile("answers\\[(\\d+)\\]\\[question_id\\]");

    private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private int systemIsLatest;
    private JsonArray categories, countries;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>(), venues = new LinkedHashMap<>(),
            surveys = new LinkedHashMap<>(), rewards = new LinkedHashMap<>();
    private final List<JsonObject> reviews = new ArrayList<>(), images = new ArrayList<>(), comments = new ArrayList<>(),
            prizes = new ArrayList<>(), points = new ArrayList<>();
    // "lowId:highId" of two linked users -> when they became friends
    private final Map<String, String> friendLinks = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, JsonArray> logs = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int seq = 1000;

    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Params extends LinkedHashMap<String, List<String>> {
    }

    public StubBackend() {
        JsonObject seed = new JsonParser().parse(new InputStreamReader(
                StubBackend.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        systemIsLatest = seed.get("system_is_latest").getAsInt();
        categories = seed.getAsJsonArray("categories");
        countries = seed.getAsJsonArray("countries");
        for (String kind : new String[]{"actions", "activities", "beacons"}) logs.put(kind, new JsonArray());
        for (JsonElement e : seed.getAsJsonArray("rewards")) rewards.put(in(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("surveys")) surveys.put(in(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("venues")) {
            JsonObject v = e.getAsJsonObject();
            venues.put(in(v, "location_id"), v);
            for (JsonElement path : (JsonArray) v.remove("images")) {
                addImage(obj("image_id", ++seq, "location_id", in(v, "location_id"), "image", path.getAsString(),
                        "user_id", null, "created_on", null));
            }
            v.add("likes", new JsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(in(e.getAsJsonObject(), "user_id"), e.getAsJsonObject());
        for (JsonObject u : users.values()) link(u, true);
        for (JsonElement e : seed.getAsJsonArray("reviews")) addReview(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("photos")) addImage(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            JsonObject l = e.getAsJsonObject();
            venues.get(in(l, "location_id")).getAsJsonObject("likes").addProperty(str(l, "user_id"), in(l, "like_status"));
        }
        for (JsonElement e : seed.getAsJsonArray("points")) {
            JsonObject p = e.getAsJsonObject();
            addPoints(in(p, "user_id"), str(p, "title"), in(p, "points"), str(p, "created_on"));
        }
        for (JsonElement e : seed.getAsJsonArray("prizes")) {
            JsonObject p = e.getAsJsonObject();
            Integer from = in(p, "from_user_id");
            addPrize(in(p, "id"), in(p, "user_id"), rewards.get(in(p, "reward_id")),
                    from == null ? null : str(users.get(from), "name"), str(p, "created_on"));
        }
    }

    // ---- what a test may read or set

    public synchronized void setSystemIsLatest(boolean latest) {
        systemIsLatest = latest ? 1 : 0;
    }

    /** The stored record of a user (user_id, facebook_id, ..., friends, device_uid), or null. */
    public synchronized JsonObject userByFacebookId(String facebookId) {
        JsonObject u = byFacebook(facebookId);
        return u == null ? null : copy(u).getAsJsonObject();
    }

    /** The review stored last (no path shows a review's answers). */
    public synchronized JsonObject lastReview() {
        return copy(reviews.get(reviews.size() - 1)).getAsJsonObject();
    }

    /** "actions", "activities" or "beacons": what log_action, log_activity and beacon_link stored. */
    public synchronized JsonArray log(String kind) {
        return copy(logs.get(kind)).getAsJsonArray();
    }

    public synchronized String pushToken(String deviceUid) {
        JsonObject d = devices.get(deviceUid);
        return d == null ? null : str(d, "device_token");
    }

    public synchronized byte[] picture(String path) {
        return pictures.get(path);
    }

    /** Every request served so far, as "METHOD /path" (without the trailing slash). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- transport

    @Override
    public synchronized Response execute(Request request) throws IOException {
        String url = request.getUrl();
        String path = url.replaceFirst("^[a-z]+://[^/]+", "").replaceFirst("\\?.*$", "").replaceFirst("/$", "");
        String key = request.getMethod() + " " + path;
        requests.add(key);
        int status = 200;
        JsonElement answer;
        try {
            answer = handle(key, params(request));
        } catch (ApiError e) {
            status = e.status;
            answer = obj("error", e.getMessage());
        }
        return new Response(url, status, status == 200 ? "OK" : status == 404 ? "Not Found" : "Bad Request",
                Collections.<Header>emptyList(),
                new TypedByteArray("application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8)));
    }

    private static Params params(Request request) throws IOException {
        Params p = new Params();
        String url = request.getUrl();
        if (url.indexOf('?') >= 0) decodeForm(url.substring(url.indexOf('?') + 1), p);
        TypedOutput body = request.getBody();
        if (body != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            body.writeTo(out);
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            if (body.mimeType() != null && body.mimeType().contains("json")) {
                // the JSON overload of survey_answer: flattened to the form's keys
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray()) {
                        JsonArray list = e.getValue().getAsJsonArray();
                        for (int i = 0; i < list.size(); i++) {
                            for (Map.Entry<String, JsonElement> f : list.get(i).getAsJsonObject().entrySet()) {
                                if (!f.getValue().isJsonNull()) add(p, e.getKey() + "[" + i + "][" + f.getKey() + "]", f.getValue().getAsString());
                            }
                        }
                    } else if (!e.getValue().isJsonNull()) {
                        add(p, e.getKey(), e.getValue().getAsString());
                    }
                }
            } else {
                decodeForm(text, p);
            }
        }
        return p;
    }

    private static void decodeForm(String text, Params p) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            add(p, URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void add(Params p, String key, String value) {
        if (!p.containsKey(key)) p.put(key, new ArrayList<String>());
        p.get(key).add(value);
    }

    private JsonElement handle(String key, Params p) {
        switch (key) {
            case "GET /user/categories": user(p); return categories;
            case "GET /user/countries": user(p); return countries;
            case "GET /user/user_exists": return userExists(p);
            case "POST /user/user_registration": return registerUser(p);
            case "POST /user/update_address": return updateAddress(p);
            case "POST /user/update_categories": return updateCategories(p);
            case "POST /user/update_settings": return updateSettings(p);
            case "POST /user/update_push_token": return updatePushToken(p);
            case "GET /user/friends": return friends(p);
            case "GET /survey/my_point_count": return pointCount(p);
            case "GET /survey/points": return pointList(p);
            case "GET /user/prizes": return prizeList(p);
            case "POST /user/use_prize": return usePrize(p);
            case "POST /user/share_prize": return sharePrize(p);
            case "POST /user/log_action": return log("actions", p, "action", "object_id");
            case "POST /user/log_activity": return log("activities", p, "activity", "object_id", "time");
            case "POST /beacon/beacon_link": return log("beacons", p, "beacon_uid", "beacon_major", "beacon_minor", "beacon_entered");
            case "GET /survey/surveys": return surveyList(p);
            case "POST /survey/survey_answer": return surveyAnswer(p);
            case "POST /survey/reward_choice": return rewardChoice(p);
            case "GET /survey/complete_surveys": return completeSurveys(p);
            case "GET /survey/location_surveys": return locationSurveys(p);
            case "GET /survey/locations": return locations(p);
            case "GET /survey/filtered_locations": return filteredLocations(p);
            case "POST /survey/location_like": return locationLike(p);
            case "POST /survey/share": return share(p);
            case "POST /survey/comment": return addComment(p);
            case "GET /survey/comments": return commentList(p);
            case "POST /survey/helpful_review": return mark(p, "helpful");
            case "POST /survey/flag_review": return mark(p, "flagged");
            case "POST /survey/location_pic": return locationPicture(p);
            case "POST /survey/share_pic": return sharePicture(p);
            default: throw new ApiError(404, "No such path: " + key);
        }
    }

    // ---- users

    private JsonElement userExists(Params p) {
        JsonObject u = byFacebook(required(p, "facebook_id"));
        if (u != null) {
            for (String fb : all(p, "friends[]")) addOnce(u.getAsJsonArray("friends"), new JsonPrimitive(fb));
            u.addProperty("device_uid", s(p, "device_uid"));
            link(u, false);
        }
        return obj("exists", u == null ? 0 : 1, "user", u == null ? null : userJson(u), "categories", categories,
                "countries", countries, "system_is_latest", systemIsLatest);
    }

    private JsonElement registerUser(Params p) {
        String fb = required(p, "facebook_id");
        if (byFacebook(fb) != null) throw new ApiError(400, "This Facebook account is already registered");
        int countryId = i(p, "country");
        country(countryId);
        JsonArray cats = new JsonArray(), friends = new JsonArray();
        for (String c : all(p, "categories[]")) cats.add(new JsonPrimitive(Integer.valueOf(c)));
        for (String f : all(p, "friends[]")) addOnce(friends, new JsonPrimitive(f));
        int uid = ++seq;
        JsonObject u = obj("user_id", uid, "facebook_id", fb, "name", required(p, "name"), "email", s(p, "email"),
                "gender", s(p, "gender"), "birthday", s(p, "birthday"), "profile_img", s(p, "profile_img"),
                "country_id", countryId, "city", s(p, "city"), "street", s(p, "street"), "postal_code", s(p, "postal_code"),
                "categories", cats, "is_private", 0, "friends", friends, "device_uid", s(p, "device_uid"), "created_on", now());
        users.put(uid, u);
        link(u, false);
        return obj("exists", 1, "user", userJson(u), "categories", categories, "countries", countries,
                "system_is_latest", systemIsLatest);
    }

    private JsonElement updateAddress(Params p) {
        JsonObject u = user(p);
        int countryId = i(p, "country");
        country(countryId);
        u.addProperty("country_id", countryId);
        for (String k : new String[]{"city", "street", "postal_code"}) u.addProperty(k, s(p, k));
        return userJson(u);
    }

    private JsonElement updateCategories(Params p) {
        JsonObject u = user(p);
        JsonArray cats = new JsonArray();
        for (String c : all(p, "categories[]")) cats.add(new JsonPrimitive(Integer.valueOf(c)));
        u.add("categories", cats);
        return userJson(u);
    }

    private JsonElement updateSettings(Params p) {
        JsonObject u = user(p);
        u.addProperty("is_private", i(p, "is_private") == 1 ? 1 : 0);
        return userJson(u);
    }

    private JsonElement updatePushToken(Params p) {
        String device = required(p, "device_uid");
        devices.put(device, obj("device_token", required(p, "device_token"), "device_type", s(p, "device_type")));
        return obj("success", 1);
    }

    private JsonElement friends(Params p) {
        int uid = id(user(p));
        JsonArray list = new JsonArray();
        for (int other : friendIds(uid)) {
            JsonObject f = users.get(other);
            list.add(obj("friend_id", other, "name", str(f, "name"), "city", str(f, "city"), "country", countryName(f),
                    "profile_img", str(f, "profile_img"), "created_on", friendLinks.get(pair(uid, other))));
        }
        return obj("friends", list);
    }

    private JsonElement pointCount(Params p) {
        return obj("system_is_latest", systemIsLatest, "point_count", total(id(user(p))));
    }

    private JsonElement pointList(Params p) {
        int uid = id(user(p));
        JsonArray list = new JsonArray();
        for (JsonObject pt : points) if (in(pt, "user_id") == uid) list.add(pick(pt, "point_id", "title", "points", "created_on"));
        return list;
    }

    private JsonElement prizeList(Params p) {
        int uid = id(user(p));
        JsonArray list = new JsonArray();
        for (JsonObject pr : prizes) if (in(pr, "owner_id") == uid && !pr.has("used_on")) list.add(prizeJson(pr));
        return obj("prizes", list);
    }

    private JsonElement usePrize(Params p) {
        JsonObject pr = prize(id(user(p)), i(p, "prize_id"));
        pr.addProperty("used_on", now());
        pr.addProperty("pin", oi(p, "pin"));
        pr.addProperty("spent", oi(p, "spent"));
        return obj("success", 1);
    }

    private JsonElement sharePrize(Params p) {
        JsonObject from = user(p);
        JsonObject pr = prize(id(from), i(p, "prize_id"));
        JsonObject to = user(i(p, "to_user_id"));
        if (to == from) throw new ApiError(400, "A prize can't be gifted to yourself");
        pr.addProperty("owner_id", id(to));
        pr.addProperty("user", str(from, "name"));
        pr.addProperty("created_on", now());
        return obj("success", 1);
    }

    private JsonElement log(String kind, Params p, String... keys) {
        JsonObject entry = obj("user_id", id(user(p)), "at", now());
        for (String k : keys) entry.addProperty(k, s(p, k));
        logs.get(kind).add(entry);
        return obj("success", 1);
    }

    // ---- surveys, answers and rewards

    private JsonElement surveyList(Params p) {
        int uid = id(user(p));
        Integer only = oi(p, "survey_id");
        JsonArray list = new JsonArray();
        for (JsonObject s : surveys.values()) {
            if ((only == null || only.equals(in(s, "id"))) && reviewOf(uid, in(s, "id")) == null) list.add(surveyJson(s));
        }
        return obj("system_is_latest", systemIsLatest, "surveys", list);
    }

    private JsonElement surveyAnswer(Params p) {
        int uid = id(user(p));
        JsonObject s = find(surveys, i(p, "survey_id"), "survey");
        if (reviewOf(uid, in(s, "id")) != null) throw new ApiError(400, "You have already answered this survey");
        TreeMap<Integer, JsonObject> byIndex = new TreeMap<>();
        for (String k : p.keySet()) {
            Matcher m = ANSWER_KEY.matcher(k);
            if (m.matches()) byIndex.put(Integer.valueOf(m.group(1)), obj("question_id", i(p, k),
                    "answer", oi(p, "answers[" + m.group(1) + "][answer]")));
        }
        JsonArray answers = new JsonArray();
        for (JsonObject a : byIndex.values()) answers.add(a);
        int reviewId = ++seq;
        addReview(obj("review_id", reviewId, "comment_id", ++seq, "user_id", uid, "survey_id", in(s, "id"),
                "first_rating", i(p, "first_rating"), "second_rating", i(p, "second_rating"), "third_rating", i(p, "third_rating"),
                "comment", s(p, "comment"), "reviewed_on", now(), "answers", answers));
        // the best system reward the points now pay for, offered besides the survey's own rewards
        JsonObject best = null;
        for (JsonObject r : rewards.values()) {
            if (in(r, "is_system") == 1 && !s.getAsJsonArray("reward_ids").contains(r.get("id"))
                    && in(r, "points_required") <= total(uid)
                    && (best == null || in(r, "points_required") > in(best, "points_required"))) best = r;
        }
        return best == null ? JsonNull.INSTANCE : best;
    }

    private JsonElement rewardChoice(Params p) {
        int uid = id(user(p));
        JsonObject s = find(surveys, i(p, "survey_id"), "survey");
        JsonObject review = reviewOf(uid, in(s, "id"));
        if (review == null) throw new ApiError(400, "Answer the survey before choosing a reward");
        if (review.has("reward_id")) throw new ApiError(400, "A reward was already chosen for this survey");
        JsonObject r = find(rewards, i(p, "reward_id"), "reward");
        boolean system = in(r, "is_system") == 1;
        if (!system && !s.getAsJsonArray("reward_ids").contains(r.get("id"))) {
            throw new ApiError(400, "This survey does not offer that reward");
        }
        int cost = system ? in(r, "points_required") : 0;
        if (cost > total(uid)) {
            throw new ApiError(400, "You have " + total(uid) + " points; this prize needs " + cost + ".");
        }
        if (cost > 0) addPoints(uid, "Prize: " + str(r, "title"), -cost, now());
        review.add("reward_id", r.get("id"));
        return obj("prize", prizeJson(addPrize(++seq, uid, r, null, now())));
    }

    // ---- reviews, photos and venues

    private JsonElement completeSurveys(Params p) {
        int uid = id(user(p));
        Integer my = oi(p, "my_id");
        int viewer = my == null ? uid : id(user(my));
        List<Integer> authors = null;
        if (!Integer.valueOf(1).equals(oi(p, "for_all"))) {
            authors = Integer.valueOf(1).equals(oi(p, "for_friends")) ? friendIds(uid) : Collections.singletonList(uid);
        }
        return obj("system_is_latest", systemIsLatest, "surveys", entries(null, authors, viewer, oi(p, "limit")));
    }

    private JsonElement locationSurveys(Params p) {
        int viewer = id(user(p));
        return entries(in(find(venues, i(p, "location_id"), "location"), "location_id"), null, viewer, null);
    }

    private JsonElement locations(Params p) {
        int viewer = id(user(p));
        Integer reviewId = oi(p, "review_id"), commentId = oi(p, "comment_id"), imageId = oi(p, "image_id");
        List<JsonObject> found = new ArrayList<>(venues.values());
        List<JsonObject> thread = new ArrayList<>();
        if (reviewId != null || commentId != null) {
            JsonObject r = reviewId != null ? find(reviews, "review_id", reviewId, "review") : find(reviews, "comment_id", commentId, "comment");
            found = Collections.singletonList(venues.get(in(r, "location_id")));
            thread = commentsOn(in(r, "comment_id"), null, null);
        } else if (imageId != null) {
            JsonObject im = find(images, "image_id", imageId, "image");
            found = Collections.singletonList(venues.get(in(im, "location_id")));
            thread = commentsOn(null, imageId, null);
        }
        JsonArray list = new JsonArray(), threadList = new JsonArray();
        for (JsonObject v : found) list.add(locationJson(v, viewer));
        for (JsonObject c : thread) threadList.add(commentJson(c));
        return obj("locations", list, "comments", threadList);
    }

    private JsonElement filteredLocations(Params p) {
        int viewer = id(user(p));
        String filter = required(p, "location_filter").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject v : venues.values()) {
            if (str(v, "name").toLowerCase(Locale.ROOT).contains(filter)) list.add(locationJson(v, viewer));
        }
        return list;
    }

    private JsonElement locationLike(Params p) {
        int uid = id(user(p));
        JsonObject v = find(venues, i(p, "location_id"), "location");
        v.getAsJsonObject("likes").addProperty(String.valueOf(uid), i(p, "like_status") == 1 ? 1 : 0);
        JsonArray list = new JsonArray();
        list.add(locationJson(v, uid));
        return list;
    }

    private JsonElement share(Params p) {
        user(p);
        Integer reviewId = oi(p, "review_id"), imageId = oi(p, "image_id"), locationId = oi(p, "location_id");
        JsonObject target = reviewId != null ? find(reviews, "review_id", reviewId, "review")
                : imageId != null ? find(images, "image_id", imageId, "image")
                : locationId != null ? find(venues, locationId, "location") : null;
        if (target == null) throw new ApiError(400, "Nothing to share");
        target.addProperty("shares_count", in(target, "shares_count") + 1);
        return obj("shares_count", in(target, "shares_count"));
    }

    private JsonElement mark(Params p, String list) {
        int uid = id(user(p));
        int id = i(p, "review_id");
        JsonObject target = Integer.valueOf(1).equals(oi(p, "is_image"))
                ? find(images, "image_id", id, "image") : find(reviews, "review_id", id, "review");
        addOnce(target.getAsJsonArray(list), new JsonPrimitive(uid));
        return entry(new JsonObject(), target, uid);
    }

    private JsonElement locationPicture(Params p) {
        int uid = id(user(p));
        int locationId = in(find(venues, i(p, "location_id"), "location"), "location_id");
        int imageId = ++seq;
        String path = storePicture("uploads/locations/" + locationId + "/" + imageId + ".jpg", p);
        addImage(obj("image_id", imageId, "location_id", locationId, "image", path, "user_id", uid, "created_on", now()));
        return obj("image", path);
    }

    private JsonElement sharePicture(Params p) {
        return obj("image", storePicture("uploads/shares/" + id(user(p)) + "/" + (++seq) + ".jpg", p));
    }

    private String storePicture(String path, Params p) {
        try {
            pictures.put(path, Base64.getMimeDecoder().decode(required(p, "image")));
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "The image is not Base64");
        }
        return path;
    }

    // ---- comments

    private JsonElement addComment(Params p) {
        int uid = id(user(p));
        String message = required(p, "comment");
        Integer parent = oi(p, "parent_id"), locationId = oi(p, "location_id"), imageId = oi(p, "image_id");
        if (parent == null && locationId == null && imageId == null) throw new ApiError(400, "Nothing to comment on");
        if (parent != null) find(reviews, "comment_id", parent, "comment");
        if (imageId != null) find(images, "image_id", imageId, "image");
        if (locationId != null) find(venues, locationId, "location");
        JsonObject c = obj("comment_id", ++seq, "parent_id", parent, "location_id", locationId, "image_id", imageId,
                "survey_id", oi(p, "survey_id"), "user_id", uid, "message", message, "created_on", now());
        comments.add(c);
        return commentJson(c);
    }

    private JsonElement commentList(Params p) {
        user(p);
        JsonArray list = new JsonArray();
        for (JsonObject c : commentsOn(oi(p, "comment_id"), oi(p, "image_id"), oi(p, "location_id"))) list.add(commentJson(c));
        return list;
    }

    /** The replies to a review's comment, else the comments on a photo, else those on the venue itself. */
    private List<JsonObject> commentsOn(Integer parent, Integer imageId, Integer locationId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments) {
            boolean match = parent != null ? parent.equals(in(c, "parent_id"))
                    : imageId != null ? imageId.equals(in(c, "image_id"))
                    : locationId != null && locationId.equals(in(c, "location_id")) && in(c, "parent_id") == null && in(c, "image_id") == null;
            if (match) found.add(c);
        }
        return found;
    }

    // ---- state changes shared by the seed and the handlers

    /** Links u with every user either one names among their Facebook friends; seed links date from the later sign-up. */
    private void link(JsonObject u, boolean seeding) {
        for (JsonObject v : users.values()) {
            if (v != u && !friendLinks.containsKey(pair(id(u), id(v))) && (u.getAsJsonArray("friends").contains(v.get("facebook_id"))
                    || v.getAsJsonArray("friends").contains(u.get("facebook_id")))) {
                String a = str(u, "created_on"), b = str(v, "created_on");
                friendLinks.put(pair(id(u), id(v)), seeding ? (a.compareTo(b) > 0 ? a : b) : now());
            }
        }
    }

    private void addReview(JsonObject r) {
        JsonObject s = surveys.get(in(r, "survey_id"));
        r.addProperty("location_id", in(s, "location_id"));
        defaults(r);
        reviews.add(r);
        addPoints(in(r, "user_id"), str(s, "title"), in(s, "points"), str(r, "reviewed_on"));
    }

    private void addImage(JsonObject im) {
        defaults(im);
        images.add(im);
    }

    private static void defaults(JsonObject o) {
        if (!o.has("helpful")) o.add("helpful", new JsonArray());
        if (!o.has("flagged")) o.add("flagged", new JsonArray());
        if (!o.has("shares_count")) o.addProperty("shares_count", 0);
    }

    private void addPoints(int uid, String title, int amount, String when) {
        points.add(obj("point_id", ++seq, "user_id", uid, "title", title, "points", amount, "created_on", when));
    }

    private JsonObject addPrize(int id, int owner, JsonObject reward, String giver, String when) {
        JsonObject pr = obj("id", id, "owner_id", owner, "reward_id", reward.get("id"), "title", str(reward, "title"),
                "is_point_reward", in(reward, "is_system"), "thumbnail_url", str(reward, "thumbnail_url"),
                "reward_url", str(reward, "reward_url"), "created_on", when, "user", giver);
        prizes.add(pr);
        return pr;
    }

    // ---- the JSON the app reads

    private JsonObject userJson(JsonObject u) {
        JsonObject o = pick(u, "user_id", "facebook_id", "name", "email", "gender", "birthday", "profile_img",
                "city", "street", "postal_code", "categories", "is_private");
        o.add("country", country(in(u, "country_id")));
        return o;
    }

    private JsonObject surveyJson(JsonObject s) {
        JsonObject o = pick(s, "id", "title", "start_date", "end_date", "created_on", "thumbnail_url", "cover_url",
                "media_url", "type", "first_rated_field", "second_rated_field", "third_rated_field", "questions");
        JsonArray list = new JsonArray();
        for (JsonElement id : s.getAsJsonArray("reward_ids")) list.add(rewards.get(id.getAsInt()));
        o.add("rewards", list);
        return o;
    }

    private JsonObject prizeJson(JsonObject pr) {
        return pick(pr, "id", "title", "is_point_reward", "thumbnail_url", "reward_url", "created_on", "user");
    }

    private JsonObject commentJson(JsonObject c) {
        JsonObject u = users.get(in(c, "user_id"));
        JsonObject o = pick(c, "comment_id", "parent_id", "user_id", "message");
        o.addProperty("name", str(u, "name"));
        o.addProperty("city", str(u, "city"));
        o.addProperty("country", countryName(u));
        o.addProperty("profile_img", str(u, "profile_img"));
        return o;
    }

    private JsonObject locationJson(JsonObject v, int viewer) {
        int id = in(v, "location_id");
        JsonObject o = pick(v, "location_id", "name", "address", "city", "country", "phone", "website", "cover_url",
                "menu_images", "shares_count");
        JsonArray pics = new JsonArray();
        for (JsonObject im : images) if (in(im, "location_id") == id) pics.add(im.get("image"));
        o.add("images", pics);
        int likes = 0, dislikes = 0;
        for (Map.Entry<String, JsonElement> l : v.getAsJsonObject("likes").entrySet()) {
            if (l.getValue().getAsInt() == 1) likes++; else dislikes++;
        }
        o.add("user_like_status", v.getAsJsonObject("likes").get(String.valueOf(viewer)));
        o.addProperty("like_count", likes);
        o.addProperty("dislike_count", dislikes);
        o.addProperty("comment_count", commentsOn(null, null, id).size());
        JsonObject rated = null, open = null;
        for (JsonObject s : surveys.values()) {
            if (in(s, "location_id") != id) continue;
            if (rated == null) rated = s;
            if (open == null && reviewOf(viewer, in(s, "id")) == null) open = s;
        }
        int count = 0;
        double[] sums = new double[3];
        String[] order = {"first", "second", "third"};
        for (JsonObject r : reviews) {
            if (in(r, "location_id") != id) continue;
            count++;
            for (int k = 0; k < 3; k++) sums[k] += in(r, order[k] + "_rating");
        }
        o.addProperty("review_count", count);
        for (int k = 0; k < 3; k++) {
            o.add(order[k] + "_rated_field", rated == null ? null : rated.get(order[k] + "_rated_field"));
            o.addProperty(order[k] + "_rating", count == 0 ? null : Math.round(sums[k] / count * 10) / 10.0);
        }
        o.add("default_survey", open == null ? null : surveyJson(open));
        o.add("surveys", entries(id, null, viewer, null));
        return o;
    }

    /** Reviews and user photos, newest first, that the viewer may see; a private user shows only to friends. */
    private JsonArray entries(Integer locationId, List<Integer> authors, int viewer, Integer limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : reviews) {
            if (!shown(r, locationId, authors, viewer)) continue;
            JsonObject s = surveys.get(in(r, "survey_id"));
            JsonObject o = pick(r, "review_id", "comment_id", "user_id", "location_id", "comment", "reviewed_on",
                    "first_rating", "second_rating", "third_rating", "shares_count");
            o.add("title", s.get("title"));
            o.add("cover_image", s.get("cover_url"));
            for (String k : new String[]{"first_rated_field", "second_rated_field", "third_rated_field"}) o.add(k, s.get(k));
            o.addProperty("comment_count", commentsOn(in(r, "comment_id"), null, null).size());
            found.add(entry(o, r, viewer));
        }
        for (JsonObject im : images) {
            if (in(im, "user_id") == null || !shown(im, locationId, authors, viewer)) continue;
            JsonObject o = pick(im, "image_id", "user_id", "location_id", "image", "shares_count");
            o.add("title", venues.get(in(im, "location_id")).get("name"));
            o.add("reviewed_on", im.get("created_on"));
            o.addProperty("comment_count", commentsOn(null, in(im, "image_id"), null).size());
            found.add(entry(o, im, viewer));
        }
        Collections.sort(found, (a, b) -> str(b, "reviewed_on").compareTo(str(a, "reviewed_on")));
        JsonArray list = new JsonArray();
        for (JsonObject o : found) if (limit == null || list.size() < limit) list.add(o);
        return list;
    }

    private boolean shown(JsonObject rec, Integer locationId, List<Integer> authors, int viewer) {
        int author = in(rec, "user_id");
        return (locationId == null || locationId.equals(in(rec, "location_id"))) && (authors == null || authors.contains(author))
                && (author == viewer || in(users.get(author), "is_private") != 1 || friendIds(author).contains(viewer));
    }

    private JsonObject entry(JsonObject o, JsonObject rec, int viewer) {
        JsonObject u = users.get(in(rec, "user_id"));
        o.addProperty("user_name", str(u, "name"));
        o.addProperty("user_city", str(u, "city"));
        o.addProperty("user_country", countryName(u));
        o.addProperty("user_image", str(u, "profile_img"));
        JsonPrimitive me = new JsonPrimitive(viewer);
        o.addProperty("found_helpful", rec.getAsJsonArray("helpful").size());
        o.addProperty("user_found_helpful", rec.getAsJsonArray("helpful").contains(me) ? 1 : 0);
        o.addProperty("user_flagged", rec.getAsJsonArray("flagged").contains(me) ? 1 : 0);
        return o;
    }

    // ---- lookups

    private JsonObject user(Params p) {
        return user(i(p, "user_id"));
    }

    private JsonObject user(int id) {
        return find(users, id, "user");
    }

    private JsonObject byFacebook(String facebookId) {
        for (JsonObject u : users.values()) if (facebookId.equals(str(u, "facebook_id"))) return u;
        return null;
    }

    private List<Integer> friendIds(int uid) {
        List<Integer> ids = new ArrayList<>();
        for (String key : friendLinks.keySet()) {
            String[] pair = key.split(":");
            if (Integer.parseInt(pair[0]) == uid) ids.add(Integer.valueOf(pair[1]));
            if (Integer.parseInt(pair[1]) == uid) ids.add(Integer.valueOf(pair[0]));
        }
        return ids;
    }

    private static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private JsonObject reviewOf(int uid, int surveyId) {
        for (JsonObject r : reviews) if (in(r, "user_id") == uid && in(r, "survey_id") == surveyId) return r;
        return null;
    }

    private JsonObject prize(int owner, int prizeId) {
        for (JsonObject pr : prizes) if (in(pr, "id") == prizeId && in(pr, "owner_id") == owner && !pr.has("used_on")) return pr;
        throw new ApiError(404, "Unknown prize " + prizeId);
    }

    private int total(int uid) {
        int sum = 0;
        for (JsonObject pt : points) if (in(pt, "user_id") == uid) sum += in(pt, "points");
        return sum;
    }

    private JsonObject country(Integer countryId) {
        for (JsonElement c : countries) if (in(c.getAsJsonObject(), "country_id").equals(countryId)) return c.getAsJsonObject();
        throw new ApiError(404, "Unknown country " + countryId);
    }

    private String countryName(JsonObject u) {
        return str(country(in(u, "country_id")), "nicename");
    }

    private static JsonObject find(Map<Integer, JsonObject> map, int id, String what) {
        JsonObject o = map.get(id);
        if (o == null) throw new ApiError(404, "Unknown " + what + " " + id);
        return o;
    }

    private static JsonObject find(List<JsonObject> list, String key, int id, String what) {
        for (JsonObject o : list) if (Integer.valueOf(id).equals(in(o, key))) return o;
        throw new ApiError(404, "Unknown " + what + " " + id);
    }

    // ---- small helpers

    private static String s(Params p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String required(Params p, String key) {
        String v = s(p, key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "Missing " + key);
        return v;
    }

    private static Integer oi(Params p, String key) {
        String v = s(p, key);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + key);
        }
    }

    private static int i(Params p, String key) {
        Integer v = oi(p, key);
        if (v == null) throw new ApiError(400, "Missing " + key);
        return v;
    }

    private static List<String> all(Params p, String key) {
        return p.containsKey(key) ? p.get(key) : Collections.<String>emptyList();
    }

    private static int id(JsonObject user) {
        return in(user, "user_id");
    }

    private static Integer in(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void addOnce(JsonArray list, JsonElement value) {
        if (!list.contains(value)) list.add(value);
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k));
        return out;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            Object v = keysAndValues[k + 1];
            o.add((String) keysAndValues[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonElement copy(JsonElement e) {
        return new JsonParser().parse(e.toString());
    }

    private String now() {
        return dates.format(new Date());
    }
}
