package studyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import studyserver.StudyServer.ApiException;

/**
 * Part of the replacement of the app's backend (see StudyServer).
 *
 * The server's data: the seed catalogue and what users have done since the server started.
 */
class StudyState {
    final JsonObject seed;
    final Path uploads;
    final SecureRandom random = new SecureRandom();

    /** The last OTP sent to each mobile, and the mobiles allowed to set a new password. */
    final Map<String, String> otps = new HashMap<>();
    final Set<String> verifiedResets = new HashSet<>();
    /** Course purchases: assignedId, userId, courseId, coursePackageId, expiryDate. */
    final List<JsonObject> purchases = new ArrayList<>();
    final Map<String, JsonObject> ledgers = new HashMap<>();
    /** Test attempts by userId + "|" + testId: answers, finished, score. */
    final Map<String, JsonObject> attempts = new HashMap<>();
    /** MCQ exam results by userId + "|" + exam id. */
    final Map<String, JsonObject> examResults = new HashMap<>();
    final List<JsonObject> tickets = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final Map<String, Set<String>> watching = new HashMap<>();
    final List<JsonObject> crashLogs = new ArrayList<>();
    int nextId = 1000;

    StudyState(String seedJson, Path uploads) {
        this.seed = JsonParser.parseString(seedJson).getAsJsonObject();
        this.uploads = uploads;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    String newOtp(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        System.out.println("[SMS to " + mobile + "] Your OTP is " + otp);
        return otp;
    }

    List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray(name)) {
            items.add(element.getAsJsonObject());
        }
        return items;
    }

    JsonObject find(String name, String key, String value) {
        for (JsonObject item : list(name)) {
            if (value.equals(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    JsonObject require(String name, String key, String value, String message) throws ApiException {
        JsonObject item = find(name, key, value);
        if (item == null) {
            throw new ApiException(message);
        }
        return item;
    }

    JsonObject user(String userId) throws ApiException {
        return require("users", "userId", userId, "User not found, please log in again.");
    }

    void setConfiguration(String key, String value) {
        JsonObject entry = find("configuration", "key", key);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("key", key);
            seed.getAsJsonArray("configuration").add(entry);
        }
        entry.addProperty("value", value);
    }

    /**
     * The user's purchase of the course that has not expired yet, or null.
     */
    JsonObject purchase(String userId, String courseId) {
        String today = LocalDate.now().toString();
        for (JsonObject purchase : purchases) {
            if (purchase.get("userId").getAsString().equals(userId) && purchase.get("courseId").getAsString().equals(courseId)
                    && purchase.get("expiryDate").getAsString().compareTo(today) >= 0) {
                return purchase;
            }
        }
        return null;
    }

    boolean owns(String userId, String courseId) {
        return purchase(userId, courseId) != null;
    }

    /**
     * Gives the user the plan's course until the plan's fixed date, or for its validity days.
     */
    void grant(String userId, JsonObject plan) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("assignedId", newId());
        purchase.addProperty("userId", userId);
        purchase.addProperty("courseId", str(plan, "courseId"));
        purchase.addProperty("coursePackageId", str(plan, "coursePackageId"));
        String fixDate = str(plan, "fixDate");
        purchase.addProperty("expiryDate", !fixDate.isEmpty() ? fixDate : LocalDate.now().plusDays(plan.get("validityDays").getAsInt()).toString());
        purchases.add(purchase);
    }

    /**
     * The page of items asked for by pageNumber and pageItemSize; an empty page is an error.
     */
    static JsonArray page(List<JsonObject> items, StudyServer.Request request, String emptyMessage) throws ApiException {
        int size = Integer.parseInt(request.get("pageItemSize"));
        int from = Integer.parseInt(request.get("pageNumber")) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            page.add(items.get(i));
        }
        if (page.size() == 0) {
            throw new ApiException(emptyMessage);
        }
        return page;
    }

    static JsonArray nonEmpty(List<JsonObject> items, String emptyMessage) throws ApiException {
        if (items.isEmpty()) {
            throw new ApiException(emptyMessage);
        }
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    static JsonObject payload(String key, JsonElement value) {
        JsonObject payload = new JsonObject();
        payload.add(key, value);
        return payload;
    }

    static String str(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
