package studyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import studyserver.StudyServer.ApiException;
import studyserver.StudyServer.Handler;
import studyserver.StudyServer.Request;

import static studyserver.AccountHandlers.message;
import static studyserver.StudyState.nonEmpty;
import static studyserver.StudyState.payload;
import static studyserver.StudyState.str;

/**
 * Part of the replacement of the app's backend (see StudyServer).
 *
 * Courses and their category trees, videos, PDFs, e-books, free content, live classes with their
 * comments, banners and the check of which downloads are still allowed.
 */
class CourseHandlers {

    static void register(Map<String, Handler> handlers, StudyState state) {
        handlers.put("allCourses", r -> courses(state, r, false, false));
        handlers.put("topCourses", r -> courses(state, r, true, false));
        handlers.put("myCourses", r -> courses(state, r, false, true));
        handlers.put("getCategory", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject category : state.list("categories")) {
                if (str(category, "courseId").equals(r.get("courseId")) && str(category, "parentId").equals(r.get("categoryId"))) {
                    JsonObject row = category.deepCopy();
                    row.addProperty("hasChild", state.find("categories", "parentId", str(category, "id")) != null ? "1" : "0");
                    row.addProperty("tagName", str(category, "categoryName"));
                    rows.add(row);
                }
            }
            return payload("category", nonEmpty(rows, "No category found."));
        });
        handlers.put("myCourseVideo", r -> categoryContent(state, r, "videos", "video", true));
        handlers.put("allCourseVideo", r -> categoryContent(state, r, "videos", "video", false));
        handlers.put("myCoursePdf", r -> categoryContent(state, r, "pdfs", "pdf", true));
        handlers.put("allCoursePdf", r -> categoryContent(state, r, "pdfs", "pdf", false));
        handlers.put("freeCourseVideo", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject video : state.list("freeVideos")) {
                rows.add(videoRow(video, "0", "1"));
            }
            return payload("video", nonEmpty(rows, "No free video found."));
        });
        handlers.put("freeCoursePdf", r -> payload("pdf", nonEmpty(state.list("freePdfs"), "No free PDF found.")));
        handlers.put("liveClass", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject live : state.list("liveClasses")) {
                JsonObject row = videoRow(live, str(live, "access"), state.owns(r.get("userId"), str(live, "courseId")) ? "1" : "0");
                rows.add(row);
            }
            return payload("liveClass", nonEmpty(rows, "No live class found."));
        });
        handlers.put("myComments", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject comment : state.comments) {
                if (str(comment, "userId").equals(r.get("userId")) && str(comment, "eventId").equals(r.get("videoId"))) {
                    rows.add(comment);
                }
            }
            // Newest first: the app lists them from the bottom up.
            Collections.reverse(rows);
            return payload("comments", nonEmpty(rows, "No comments yet."));
        });
        handlers.put("sendComment", r -> {
            state.require("liveClasses", "id", r.get("videoId"), "Live class not found.");
            JsonObject comment = new JsonObject();
            comment.addProperty("userId", r.get("userId"));
            comment.addProperty("eventId", r.get("videoId"));
            comment.addProperty("name", r.get("name"));
            comment.addProperty("message", r.get("message"));
            state.comments.add(comment);
            return message("Comment sent.");
        });
        handlers.put("eventWatching", r -> {
            Set<String> viewers = state.watching.computeIfAbsent(r.get("videoId"), id -> new HashSet<>());
            if (r.get("action").equals("enter")) {
                viewers.add(r.get("userId"));
            } else {
                viewers.remove(r.get("userId"));
            }
            return message(viewers.size() + " watching");
        });
        handlers.put("banner", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject banner : state.list("banners")) {
                JsonObject row = banner.deepCopy();
                row.addProperty("isPurchased", state.owns(r.get("userId"), str(banner, "courseId")) ? "1" : "0");
                rows.add(row);
            }
            return payload("banner", nonEmpty(rows, "No banner found."));
        });
        handlers.put("extractURL", r -> {
            for (String list : new String[]{"videos", "freeVideos"}) {
                JsonObject video = state.find(list, "videoLink", r.get("ytvideoId"));
                if (video != null && !str(video, "streamFile").isEmpty()) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("url", r.baseUrl + StudyServer.STORAGE_PATH + "video/" + str(video, "streamFile"));
                    return answer;
                }
            }
            throw new ApiException("This video can't be played here.");
        });
        handlers.put("removeExpiredFiles", r -> {
            String userId = r.get("userId");
            JsonArray activeVideos = new JsonArray();
            for (String link : quotedList(r.get("videoIds"))) {
                if (videoAllowed(state, userId, link)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("videoLink", LinkCipher.encrypt(link));
                    activeVideos.add(row);
                }
            }
            JsonArray activePdfs = new JsonArray();
            for (String file : quotedList(r.get("pdfIds"))) {
                if (pdfAllowed(state, userId, file)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("pdfFile", file);
                    activePdfs.add(row);
                }
            }
            JsonObject answer = payload("activeVideos", activeVideos);
            answer.add("activePDFs", activePdfs);
            return answer;
        });
    }

    private static JsonObject courses(StudyState state, Request r, boolean topOnly, boolean ownedOnly) throws ApiException {
        String userId = r.get("userId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : state.list("courses")) {
            JsonObject purchase = state.purchase(userId, str(course, "id"));
            if (!str(course, "isEBook").equals(r.get("isEBook")) || (topOnly && !course.get("top").getAsBoolean()) || (ownedOnly && purchase == null)) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "courseName", "coursePrice", "courseImg"}) {
                row.addProperty(key, str(course, key));
            }
            row.add("strikeoutPrice", course.get("strikeoutPrice"));
            row.add("whatsappGroupJoin", course.get("whatsappGroupJoin"));
            row.add("assignedId", purchase == null ? JsonNull.INSTANCE : purchase.get("assignedId"));
            if (purchase != null) {
                row.add("expiryDate", purchase.get("expiryDate"));
            }
            rows.add(row);
        }
        return payload("courses", nonEmpty(rows, ownedOnly ? "You have not bought any course yet." : "No course found."));
    }

    /**
     * The videos or PDFs of a category. The "my" lists hold content of bought courses only.
     */
    private static JsonObject categoryContent(StudyState state, Request r, String list, String key, boolean ownedOnly) throws ApiException {
        JsonObject category = state.require("categories", "id", r.get("categoryId"), "Category not found.");
        boolean owned = state.owns(r.get("userId"), str(category, "courseId"));
        if (ownedOnly && !owned) {
            throw new ApiException("You have not bought this course.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : state.list(list)) {
            if (str(item, "categoryId").equals(r.get("categoryId"))) {
                JsonObject row = list.equals("videos") ? videoRow(item, str(item, "access"), owned ? "1" : "0") : item.deepCopy();
                row.addProperty("isPurchased", owned ? "1" : "0");
                rows.add(row);
            }
        }
        return payload(key, nonEmpty(rows, list.equals("videos") ? "No video found." : "No PDF found."));
    }

    private static JsonObject videoRow(JsonObject item, String access, String isPurchased) {
        JsonObject row = item.deepCopy();
        row.remove("streamFile");
        row.addProperty("videoLink", LinkCipher.encrypt(str(item, "videoLink")));
        row.addProperty("access", access);
        row.addProperty("isPurchased", isPurchased);
        return row;
    }

    static boolean videoAllowed(StudyState state, String userId, String link) {
        if (state.find("freeVideos", "videoLink", link) != null) {
            return true;
        }
        JsonObject video = state.find("videos", "videoLink", link);
        if (video == null) {
            return false;
        }
        JsonObject category = state.find("categories", "id", str(video, "categoryId"));
        return str(video, "access").equals("0") || state.owns(userId, str(category, "courseId"));
    }

    static boolean pdfAllowed(StudyState state, String userId, String file) {
        if (state.find("freePdfs", "pdfFile", file) != null) {
            return true;
        }
        JsonObject pdf = state.find("pdfs", "pdfFile", file);
        if (pdf == null) {
            return false;
        }
        JsonObject category = state.find("categories", "id", str(pdf, "categoryId"));
        return str(pdf, "access").equals("0") || state.owns(userId, str(category, "courseId"));
    }

    /**
     * 'a','b' gives a and b; "" gives nothing.
     */
    static List<String> quotedList(String text) {
        List<String> values = new ArrayList<>();
        for (String part : text.split(",")) {
            String value = part.trim();
            if (value.startsWith("'") && value.endsWith("'") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }
}
