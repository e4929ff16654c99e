package studyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import studyserver.StudyServer.ApiException;
import studyserver.StudyServer.Handler;

import static studyserver.AccountHandlers.message;
import static studyserver.StudyState.payload;
import static studyserver.StudyState.str;

/**
 * Part of the replacement of the app's backend (see StudyServer).
 *
 * A course's plans, free enrolment, promo codes and the payment ledger of paid checkouts. A
 * paid plan is granted only by checkoutCompleted for a ledger that the gateway paid.
 */
class ShopHandlers {

    static void register(Map<String, Handler> handlers, StudyState state) {
        handlers.put("courseInfo", r -> {
            JsonObject course = state.require("courses", "id", r.get("courseId"), "Course not found.");
            JsonObject info = new JsonObject();
            for (String key : new String[]{"courseName", "courseImg", "coursePrice", "courseDetail"}) {
                info.addProperty(key, str(course, key));
            }
            info.addProperty("isPromoCreated", state.find("promos", "courseId", str(course, "id")) != null);
            JsonArray courses = new JsonArray();
            courses.add(info);
            JsonObject answer = payload("courses", courses);
            answer.add("plans", plans(state, str(course, "id")));
            return answer;
        });
        handlers.put("enroll", r -> {
            JsonObject plan = plan(state, r.get("courseId"), r.get("coursePackageId"));
            if (!str(plan, "amount").equals("0")) {
                throw new ApiException("This plan is not free, please buy it.");
            }
            state.user(r.get("userId"));
            state.grant(r.get("userId"), plan);
            return message("Enrolled.");
        });
        handlers.put("validatePromo", r -> {
            for (JsonObject promo : state.list("promos")) {
                if (str(promo, "promoCode").equalsIgnoreCase(r.get("promoCode").trim()) && str(promo, "courseId").equals(r.get("courseId"))) {
                    JsonObject detail = promo.deepCopy();
                    detail.remove("promoCode");
                    detail.remove("courseId");
                    return payload("promo", detail);
                }
            }
            throw new ApiException("Invalid promo code.");
        });
        handlers.put("checkoutInitiated", r -> {
            state.user(r.get("userId"));
            state.require("courses", "id", r.get("courseId"), "Course not found.");
            JsonObject ledger = AccountHandlers.toJson(r);
            String ledgerId = state.newId();
            ledger.addProperty("paymentLedgerId", ledgerId);
            ledger.addProperty("orderId", "order_" + ledgerId);
            state.ledgers.put(ledgerId, ledger);
            JsonObject answer = new JsonObject();
            answer.addProperty("paymentLedgerId", ledgerId);
            answer.addProperty("orderId", "order_" + ledgerId);
            return answer;
        });
        handlers.put("checkoutUpdate", r -> {
            ledger(state, r.get("paymentLedgerId")).addProperty("status", r.get("status"));
            return message("Payment status saved.");
        });
        handlers.put("checkoutCompleted", r -> {
            JsonObject ledger = ledger(state, r.get("paymentLedgerId"));
            if (!str(ledger, "status").equals("initiated") || !str(ledger, "orderId").equals(r.get("orderId")) || r.get("payId").isEmpty()) {
                throw new ApiException("This payment could not be verified.");
            }
            JsonObject plan = plan(state, str(ledger, "courseId"), r.get("coursePackageId"));
            ledger.addProperty("status", r.get("status"));
            ledger.addProperty("payId", r.get("payId"));
            state.grant(str(ledger, "userId"), plan);
            return message("Course purchased.");
        });
    }

    private static JsonArray plans(StudyState state, String courseId) {
        JsonArray plans = new JsonArray();
        for (JsonObject plan : state.list("plans")) {
            if (str(plan, "courseId").equals(courseId)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"coursePackageId", "amount", "packageDisplayName", "fixDate"}) {
                    row.add(key, plan.get(key));
                }
                plans.add(row);
            }
        }
        return plans;
    }

    private static JsonObject plan(StudyState state, String courseId, String coursePackageId) throws ApiException {
        JsonObject plan = state.find("plans", "coursePackageId", coursePackageId);
        if (plan == null || !str(plan, "courseId").equals(courseId)) {
            throw new ApiException("Plan not found for this course.");
        }
        return plan;
    }

    private static JsonObject ledger(StudyState state, String ledgerId) throws ApiException {
        JsonObject ledger = state.ledgers.get(ledgerId);
        if (ledger == null) {
            throw new ApiException("Payment not found.");
        }
        return ledger;
    }
}
