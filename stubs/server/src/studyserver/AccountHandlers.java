package studyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import studyserver.StudyServer.ApiException;
import studyserver.StudyServer.Handler;

import static studyserver.StudyState.nonEmpty;
import static studyserver.StudyState.payload;
import static studyserver.StudyState.str;

/**
 * Part of the replacement of the app's backend (see StudyServer).
 *
 * Sign-up, login, password reset, profile, device binding, streams and app configuration.
 */
class AccountHandlers {

    static void register(Map<String, Handler> handlers, StudyState state) {
        handlers.put("login", r -> {
            JsonObject user = state.require("users", "mobile", r.get("mobile"), "This mobile number is not registered.");
            if (!str(user, "password").equals(r.get("password"))) {
                throw new ApiException("Invalid mobile number or password.");
            }
            // The account is bound to the device of its first login.
            if (str(user, "androidId").isEmpty()) {
                user.addProperty("androidId", r.get("androidId"));
            }
            user.addProperty("fcmId", r.get("fcmId"));
            return userPayload(user, "Login successful.");
        });
        handlers.put("registerOTP", r -> {
            if (state.find("users", "mobile", r.get("mobile")) != null) {
                throw new ApiException("This mobile number is already registered.");
            }
            if (r.get("isSignupOtpOn").equals("true")) {
                state.newOtp(r.get("mobile"));
                return message("We have sent an OTP to your mobile number.");
            }
            return message("Mobile number is available.");
        });
        handlers.put("register", r -> {
            String mobile = r.get("mobile");
            if (state.find("users", "mobile", mobile) != null) {
                throw new ApiException("This mobile number is already registered.");
            }
            if (r.get("isSignupOtpOn").equals("true")) {
                if (!r.get("otp").equals(state.otps.get(mobile))) {
                    throw new ApiException("Invalid OTP, please try again.");
                }
                state.otps.remove(mobile);
            }
            JsonObject user = new JsonObject();
            user.addProperty("userId", state.newId());
            for (String key : new String[]{"name", "mobile", "email", "state", "city", "password", "androidId", "fcmId"}) {
                user.addProperty(key, r.get(key));
            }
            user.add("streams", new JsonArray());
            state.seed.getAsJsonArray("users").add(user);
            return userPayload(user, "Registration successful.");
        });
        handlers.put("forgotOTP", r -> {
            state.require("users", "mobile", r.get("mobile"), "This mobile number is not registered.");
            state.newOtp(r.get("mobile"));
            return message("We have sent an OTP to your mobile number.");
        });
        handlers.put("validateForgotOTP", r -> {
            String mobile = r.get("mobile");
            if (r.get("otp").isEmpty() || !r.get("otp").equals(state.otps.get(mobile))) {
                throw new ApiException("Invalid OTP, please try again.");
            }
            state.otps.remove(mobile);
            state.verifiedResets.add(mobile);
            return message("OTP verified.");
        });
        handlers.put("resetPassword", r -> {
            if (!state.verifiedResets.remove(r.get("mobile"))) {
                throw new ApiException("Please verify the OTP first.");
            }
            JsonObject user = state.require("users", "mobile", r.get("mobile"), "This mobile number is not registered.");
            user.addProperty("password", r.get("password"));
            return userPayload(user, "Password changed.");
        });
        handlers.put("getProfile", r -> {
            JsonObject user = state.user(r.get("userId"));
            JsonObject profile = new JsonObject();
            for (String key : new String[]{"name", "email", "mobile", "city", "state"}) {
                profile.addProperty(key, str(user, key));
            }
            return payload("user", profile);
        });
        handlers.put("updateProfile", r -> {
            JsonObject user = state.user(r.get("userId"));
            JsonObject owner = state.find("users", "mobile", r.get("mobile"));
            if (owner != null && owner != user) {
                throw new ApiException("This mobile number is used by another account.");
            }
            // A new password needs the current one; an empty password keeps it.
            if (!r.get("password").isEmpty() && !str(user, "password").equals(r.get("oldPassword"))) {
                throw new ApiException("Old password is not correct, please try again.");
            }
            for (String key : new String[]{"name", "mobile", "email", "state", "city"}) {
                user.addProperty(key, r.get(key));
            }
            if (!r.get("password").isEmpty()) {
                user.addProperty("password", r.get("password"));
            }
            return userPayload(user, "Profile updated.");
        });
        handlers.put("deviceVerification", r -> {
            JsonObject user = state.user(r.get("userId"));
            if (!str(user, "androidId").equals(r.get("androidId"))) {
                throw new ApiException("Your account is active on another device.<br>Please use the device you registered with.");
            }
            return message("Device verified.");
        });
        handlers.put("updateFcmId", r -> {
            state.user(r.get("userId")).addProperty("fcmId", r.get("fcmId"));
            return message("Push id saved.");
        });
        handlers.put("stream", r -> {
            JsonArray selected = state.user(r.get("userId")).getAsJsonArray("streams");
            List<JsonObject> streams = new ArrayList<>();
            for (JsonObject stream : state.list("streams")) {
                JsonObject row = stream.deepCopy();
                row.addProperty("isSelected", selected.contains(stream.get("id")) ? "1" : "0");
                streams.add(row);
            }
            return payload("stream", nonEmpty(streams, "No stream found."));
        });
        handlers.put("saveStream", r -> {
            JsonArray selected = new JsonArray();
            for (String id : r.get("streamId").split(",")) {
                if (!id.trim().isEmpty()) {
                    selected.add(state.require("streams", "id", id.trim(), "Unknown stream.").get("id"));
                }
            }
            state.user(r.get("userId")).add("streams", selected);
            return message("Your streams are saved.");
        });
        handlers.put("checkStream", r -> {
            List<String> names = new ArrayList<>();
            for (JsonObject stream : state.list("streams")) {
                if (state.user(r.get("userId")).getAsJsonArray("streams").contains(stream.get("id"))) {
                    names.add(str(stream, "streamName"));
                }
            }
            if (names.isEmpty()) {
                throw new ApiException("Please select your stream to continue.");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("streamName", String.join(", ", names));
            return answer;
        });
        handlers.put("configuration", r -> payload("configuration", state.seed.getAsJsonArray("configuration").deepCopy()));
        handlers.put("socialLinks", r -> payload("socialLinks", nonEmpty(state.list("socialLinks"), "No social links yet.")));
        handlers.put("crashLog", r -> {
            state.crashLogs.add(toJson(r));
            System.out.println("[crash] " + r.get("activity") + ": " + r.get("crashLog").split("\n")[0]);
            return message("Crash report received.");
        });
    }

    static JsonObject userPayload(JsonObject user, String message) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"userId", "name", "email", "mobile"}) {
            profile.addProperty(key, str(user, key));
        }
        JsonObject answer = payload("user", profile);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject toJson(StudyServer.Request r) {
        JsonObject json = new JsonObject();
        r.form.forEach(json::addProperty);
        return json;
    }
}
