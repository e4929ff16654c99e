/*
 * Builds the parameter sets for requests to one server API and returns them for the caller to
 * send. Each public method fills a new HashMap: a "tag" entry names the operation, using one of
 * the private tag constants, and the other entries carry that operation's inputs as strings. The
 * static constants give the API base, the storage bases for media and documents, and a separate
 * video extractor address. Nothing in the class changes after construction, so its methods can be
 * called in any order and on any instance, and they do not depend on one another. Only
 * checkoutInitiated and enroll read anything outside their arguments; they take the user's
 * identity from AppManager through a Context.
 */
package co.lorrefen.study.trend1.service;

import android.content.Context;

import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method returns its own new HashMap, so a caller may add or change entries without
 * affecting other calls. HashMap allows null values, so a null argument is stored as a null entry
 * rather than being left out; what happens to it depends on the code that sends the map.
 */
public class UserFunction {

    /**
     * Unlike the constants below, this address is not built from HOST, so setting "study.host"
     * does not move it.
     */
    public static final String youtubeExtractURL="https://video-extractor.example/extractor/";

    /**
     * Every base below is HOST plus a path, so changing HOST moves all of them together. The
     * system property "study.host" sets it, for example to a local replacement server.
     */
    private static final String HOST = System.getProperty("study.host", "https://learning-portal.example");
    public static final String APP_URL = HOST + "/public/study_api_SPRINT10/";
    /**
     * Each storage base ends in a slash so a stored file name can be appended directly:
     * VIDEO_IMAGE_HOST + "a.jpg" gives HOST + "/public/storage/video/a.jpg".
     */
    public static final String VIDEO_IMAGE_HOST = HOST + "/public/storage/video/";
    public static final String COURSE_IMAGE_HOST = HOST + "/public/storage/course/";
    public static final String SOCIAL_IMAGE_HOST = HOST + "/public/storage/social/";
    public static final String STREAM_IMAGE_HOST = HOST + "/public/storage/stream/";
    public static final String PDF_HOST = HOST + "/public/storage/pdf/";
    public static final String BANNER_IMAGE_HOST = HOST + "/public/storage/banner/";
    public static final String EVENT_IMAGE_HOST = HOST + "/public/storage/event/";
    public static final String TICKET_IMAGE_HOST = HOST + "/public/storage/ticket/";
    public static final String QUESTION_IMAGE_HOST = HOST + "/public/storage/question/";

    /**
     * The string values of these tag fields, not the field names, are what go out under the "tag"
     * key. Renaming a field changes nothing outside this class, but changing a value changes which
     * operation a request names. Several values differ from the name of the method that uses them,
     * such as "testTopRank", "getExam", "quizByCategory", "socialLinks" and "myComments".
     */
    private final String loginTag = "login";
    private final String registerOTPTag = "registerOTP";
    private final String registerTag = "register";
    private final String forgotOTPTag = "forgotOTP";
    private final String validateForgotOTPTag = "validateForgotOTP";
    private final String resetPasswordTag = "resetPassword";

    private final String allCoursesTag = "allCourses";
    private final String topCoursesTag = "topCourses";
    private final String myCoursesTag = "myCourses";
    private final String mySubjectTag = "mySubject";
    private final String myCourseVideoTag = "myCourseVideo";
    private final String allCourseVideoTag = "allCourseVideo";
    private final String myCoursePdfTag = "myCoursePdf";
    private final String allCoursePdfTag = "allCoursePdf";
    private final String liveClassTag = "liveClass";
    private final String bannerTag = "banner";
    private final String courseInfoTag = "courseInfo";
    private final String freeCourseVideoTag = "freeCourseVideo";
    private final String freeCoursePdfTag = "freeCoursePdf";
    private final String booksTag = "books";

    private final String testCourseListTag = "testCourseList";
    private final String testListTag = "testList";
    private final String freeTestTag = "freeTest";
    private final String onlineTestTag = "onlineTest";
    private final String saveTestRankTag = "saveTestRank";
    private final String testTopRankTag = "testTopRank";
    private final String saveTestTag = "saveTest";
    private final String deleteSavedTestTag = "deleteSavedTest";

    private final String checkoutInitiatedTag = "checkoutInitiated";
    private final String checkoutUpdateTag = "checkoutUpdate";
    private final String checkoutCompletedTag = "checkoutCompleted";

    private final String myCommentsTag = "myComments";
    private final String sendCommentTag = "sendComment";
    private final String deviceVerificationTag = "deviceVerification";
    private final String eventWatchingTag = "eventWatching";
    private final String getPlansTag = "getPlans";
    private final String removeExpiredFilesTag = "removeExpiredFiles";
    private final String getCategoryTag = "getCategory";
    private final String crashLogTag = "crashLog";
    private final String enrollTag = "enroll";

    private final String streamTag = "stream";
    private final String checkStreamTag = "checkStream";
    private final String saveStreamTag = "saveStream";

    private final String configurationTag = "configuration";
    private final String extractURLTag = "extractURL";
    private final String updateFcmIdTag = "updateFcmId";
    private final String getMyTicketsTag = "getMyTickets";
    private final String getTicketCategoryTag = "getTicketCategory";
    private final String addTicketTag = "addTicket";

    //=======exam
    private final String getExamTag = "getExam";
    private final String updateExamTag = "updateExam";
    private final String myExamListTag = "myExamList";
    private final String myMCQRankTag = "myMCQRank";

    //=======quiz
    private final String quizCategoryListTag = "quizCategoryList";
    private final String quizByCategoryTag = "quizByCategory";
    private final String onlineQuizTag = "onlineQuiz";

    private final String getProfileTag = "getProfile";
    private final String updateProfileTag = "updateProfile";
    private final String validatePromoTag = "validatePromo";
    private final String socialLinksTag = "socialLinks";

    public Map<String, String> loginAPI(String mobile, String password, String deviceId, String fcmId) {
        // The local is named chapters but is the same kind of parameter map as in every other
        // method. deviceId goes out under "androidId", the same key deviceVerification and
        // register use.
        Map<String, String> chapters = new HashMap<>();
        chapters.put("tag", loginTag);
        chapters.put("mobile", mobile);
        chapters.put("password", password);
        chapters.put("androidId", deviceId);
        chapters.put("fcmId", fcmId);
        return chapters;
    }

    // registerOTP
    public Map<String, String> registerOTP(String mobile, boolean isSignupOtpOn) {
        // The flag is sent as "true" or "false" through String.valueOf, not as the "1" or "0" that
        // the course list methods send for isEBook.
        Map<String, String> params = new HashMap<>();
        params.put("tag", registerOTPTag);
        params.put("mobile", mobile);
        params.put("isSignupOtpOn", String.valueOf(isSignupOtpOn));
        return params;
    }

    // register
    public Map<String, String> register(String name, String mobile, String email, String state, String city, String password, String fcm_id, String otp, String androidId, boolean isSignupOtpOn) {
        // Ten arguments map to ten keys besides "tag"; fcm_id is renamed to "fcmId". isSignupOtpOn
        // is written the same way as in registerOTP, so the two requests carry matching text for
        // the same flag.
        Map<String, String> params = new HashMap<>();
        params.put("tag", registerTag);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("state", state);
        params.put("city", city);
        params.put("password", password);
        params.put("fcmId", fcm_id);
        params.put("otp", otp);
        params.put("androidId", androidId);
        params.put("isSignupOtpOn", String.valueOf(isSignupOtpOn));
        return params;
    }

    // forgotOTP
    public Map<String, String> forgotOTP(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", forgotOTPTag);
        params.put("mobile", mobile);
        return params;
    }

    // validateForgotOTP
    public Map<String, String> validateForgotOTP(String mobile, String otp) {
        // Only the mobile number and the code go out; nothing in this map ties it to an earlier
        // forgotOTP request.
        Map<String, String> params = new HashMap<>();
        params.put("tag", validateForgotOTPTag);
        params.put("mobile", mobile);
        params.put("otp", otp);
        return params;
    }

    // resetPassword
    public Map<String, String> resetPassword(String mobile, String password) {
        // No OTP is sent with the new password, only the mobile number and the password itself.
        Map<String, String> params = new HashMap<>();
        params.put("tag", resetPasswordTag);
        params.put("mobile", mobile);
        params.put("password", password);
        return params;
    }

    public Map<String, String> allCourses(String userId, boolean isEbook) {
        // The key is spelled "isEBook" with a capital B. true becomes "1" and false becomes "0",
        // so allCourses("7", true) yields tag "allCourses", userId "7" and isEBook "1". myCourses
        // and topCourses build the same three keys and differ only in the tag.
        Map<String, String> params = new HashMap<>();
        params.put("tag", allCoursesTag);
        params.put("userId", userId);
        params.put("isEBook", isEbook ? "1" : "0");
        return params;
    }

    public Map<String, String> myCourses(String userId, boolean isEbook) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCoursesTag);
        params.put("userId", userId);
        params.put("isEBook", isEbook ? "1" : "0");
        return params;
    }

    public Map<String, String> topCourses(String userId, boolean isEbook) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", topCoursesTag);
        params.put("userId", userId);
        params.put("isEBook", isEbook ? "1" : "0");
        return params;
    }

    public Map<String, String> getCategory(String courseId, String parentId) {
        // parentId is sent under "categoryId", while mySubject sends the same argument under
        // "tagId".
        Map<String, String> params = new HashMap<>();
        params.put("tag", getCategoryTag);
        params.put("courseId", courseId);
        params.put("categoryId", parentId);
        return params;
    }

    public Map<String, String> mySubject(String courseId, String parentId) {
        // Same inputs as getCategory, but parentId goes out as "tagId" under a different tag, so
        // the two are not interchangeable.
        Map<String, String> params = new HashMap<>();
        params.put("tag", mySubjectTag);
        params.put("courseId", courseId);
        params.put("tagId", parentId);
        return params;
    }

    public Map<String, String> myCourseVideo(String categoryId, String userId) {
        // This and the next three methods send the same two keys, categoryId and userId; only the
        // tag tells video from PDF and the "my" list from the "all" list.
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCourseVideoTag);
        params.put("categoryId", categoryId);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> allCourseVideo(String categoryId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", allCourseVideoTag);
        params.put("categoryId", categoryId);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> myCoursePdf(String categoryId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCoursePdfTag);
        params.put("categoryId", categoryId);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> allCoursePdf(String categoryId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", allCoursePdfTag);
        params.put("categoryId", categoryId);
        params.put("userId", userId);
        return params;
    }

    // getLiveClass
    public Map<String, String> liveClass(String phoneNumber) {
        // The phone number is sent under "userId". Several other methods do the same with a mobile
        // argument, among them courseInfo, the free course methods, onlineTest, saveTest,
        // deviceVerification, getProfile and onlineQuiz.
        Map<String, String> params = new HashMap<>();
        params.put("tag", liveClassTag);
        params.put("userId", phoneNumber);
        return params;
    }

    public Map<String, String> banner(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", bannerTag);
        params.put("userId", userId);
        return params;
    }

    // getCourseInfo
    public Map<String, String> courseInfo(String courseId, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", courseInfoTag);
        params.put("courseId", courseId);
        params.put("userId", mobile);
        return params;
    }

    // getMyFreeCourse
    public Map<String, String> freeCourseVideo(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", freeCourseVideoTag);
        params.put("userId", mobile);
        return params;
    }

    // getMyFreeCourse
    public Map<String, String> freeCoursePdf(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", freeCoursePdfTag);
        params.put("userId", mobile);
        return params;
    }

    // getBooks
    public Map<String, String> books() {
        // Needs no user or filter, so the map holds only the tag; configuration,
        // getTicketCategory, quizCategoryList and getSocialLink are built the same way.
        Map<String, String> params = new HashMap<>();
        params.put("tag", booksTag);
        return params;
    }

    // Tests
    public Map<String, String> testCourseList(String userId, String getType, String typeContentId, int fromIndex, int toIndex) {
        // The two ints go out as "pageNumber" and "pageItemSize" in that order, so fromIndex 2 and
        // toIndex 10 become pageNumber "2" and pageItemSize "10". getType is sent as "fetchType"
        // and typeContentId as "categoryId".
        Map<String, String> params = new HashMap<>();
        params.put("tag", testCourseListTag);
        params.put("fetchType", getType);
        params.put("userId", userId);
        params.put("categoryId", typeContentId);
        params.put("pageNumber", String.valueOf(fromIndex));
        params.put("pageItemSize", String.valueOf(toIndex));
        return params;
    }

    public Map<String, String> testList(String userId, String typeId, String typeContentId, int fromIndex, int toIndex) {
        // Paging works as in testCourseList. typeId is sent as "courseId" and typeContentId as
        // "categoryId".
        Map<String, String> params = new HashMap<>();
        params.put("tag", testListTag);
        params.put("userId", userId);
        params.put("courseId", typeId);
        params.put("categoryId", typeContentId);
        params.put("pageNumber", String.valueOf(fromIndex));
        params.put("pageItemSize", String.valueOf(toIndex));
        return params;
    }

    public Map<String, String> freeTest(String userId, int fromIndex, int toIndex) {
        // Only the user and the two paging values are sent, with no course or category filter.
        Map<String, String> params = new HashMap<>();
        params.put("tag", freeTestTag);
        params.put("userId", userId);
        params.put("pageNumber", String.valueOf(fromIndex));
        params.put("pageItemSize", String.valueOf(toIndex));
        return params;
    }

    public Map<String, String> onlineTest(String testId, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", onlineTestTag);
        params.put("testId", testId);
        params.put("userId", mobile);
        return params;
    }

    public Map<String, String> saveTestRank(String userId, String testId, float score) {
        // The float is turned into text by String.valueOf, so 7.5f becomes "7.5" and a whole score
        // such as 8f becomes "8.0", not "8".
        Map<String, String> params = new HashMap<>();
        params.put("tag", saveTestRankTag);
        params.put("userId", userId);
        params.put("testId", testId);
        params.put("score", String.valueOf(score));
        return params;
    }

    public Map<String, String> getTestTopRank(String testId) {
        // The tag value is "testTopRank", and the method sends only the test id, with no user.
        Map<String, String> params = new HashMap<>();
        params.put("tag", testTopRankTag);
        params.put("testId", testId);
        return params;
    }


    public Map<String, String> saveTest(String mobile, String testId) {
        // saveTest and deleteSavedTest send identical keys, userId taken from the mobile argument
        // and testId, and differ only in the tag.
        Map<String, String> params = new HashMap<>();
        params.put("tag", saveTestTag);
        params.put("userId", mobile);
        params.put("testId", testId);
        return params;
    }

    public Map<String, String> deleteSavedTest(String mobile, String testId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", deleteSavedTestTag);
        params.put("userId", mobile);
        params.put("testId", testId);
        return params;
    }

    // checkoutInitiated
    public Map<String, String> checkoutInitiated(Context context, String courseId, String courseName, String coursePrice, String amount, String discount, String promotionId, String promoCode, String status) {
        // The four user fields are read from AppManager at call time through a separate
        // getInstance call for each, so they reflect the stored profile at that moment rather than
        // any argument. When ObjectUtil.notNull rejects promotionId or promoCode, an empty string
        // is sent in its place, so those two keys are present with text. The other arguments,
        // status included, are put as given.
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkoutInitiatedTag);
        params.put("userId", AppManager.getInstance(context).getUserId());
        params.put("userName", AppManager.getInstance(context).getProfileName());
        params.put("userEmail", AppManager.getInstance(context).getProfileEmail());
        params.put("userMobile", AppManager.getInstance(context).getProfileMobile());
        params.put("courseId", courseId);
        params.put("courseName", courseName);
        params.put("coursePrice", coursePrice);
        params.put("amount", amount);
        params.put("discount", discount);
        params.put("promotionId", !ObjectUtil.notNull(promotionId) ? "" : promotionId);
        params.put("promoCode", !ObjectUtil.notNull(promoCode) ? "" : promoCode);
        params.put("status", status);
        return params;
    }

    public Map<String, String> checkoutUpdate(String paymentLedgerId, String status) {
        // Carries only a ledger id and a status, with no user or course fields.
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkoutUpdateTag);
        params.put("paymentLedgerId", paymentLedgerId);
        params.put("status", status);
        return params;
    }

    public Map<String, String> checkoutCompleted(String paymentLedgerId, String razorOrderId, String razorPayId, String status, String coursePackageId) {
        // razorOrderId and razorPayId are sent under the shorter keys "orderId" and "payId", and
        // coursePackageId is passed through unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkoutCompletedTag);
        params.put("paymentLedgerId", paymentLedgerId);
        params.put("orderId", razorOrderId);
        params.put("payId", razorPayId);
        params.put("status", status);
        params.put("coursePackageId", coursePackageId);
        return params;
    }

    // enroll
    public Map<String, String> enroll(Context context, String courseId, String courseName, String coursePrice, String amount, String coursePackageId) {
        // Reads the same four user fields from AppManager as checkoutInitiated, but sends no
        // discount, promotion, promo code or status, and adds coursePackageId.
        Map<String, String> params = new HashMap<>();
        params.put("tag", enrollTag);
        params.put("userId", AppManager.getInstance(context).getUserId());
        params.put("userName", AppManager.getInstance(context).getProfileName());
        params.put("userEmail", AppManager.getInstance(context).getProfileEmail());
        params.put("userMobile", AppManager.getInstance(context).getProfileMobile());
        params.put("courseId", courseId);
        params.put("courseName", courseName);
        params.put("coursePrice", coursePrice);
        params.put("amount", amount);
        params.put("coursePackageId", coursePackageId);
        return params;
    }

    public Map<String, String> getMyComments(String userId, String videoId) {
        // The tag value is "myComments", and the request is scoped to one user and one video.
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCommentsTag);
        params.put("userId", userId);
        params.put("videoId", videoId);
        return params;
    }

    public Map<String, String> sendComment(String userId, String name, String videoId, String message) {
        // The sender's name travels with each comment instead of being looked up from userId here.
        Map<String, String> params = new HashMap<>();
        params.put("tag", sendCommentTag);
        params.put("userId", userId);
        params.put("name", name);
        params.put("videoId", videoId);
        params.put("message", message);
        return params;
    }

    public Map<String, String> deviceVerification(String deviceId, String mobile) {
        // Uses the same "androidId" key for the device as loginAPI, with the mobile number as
        // "userId".
        Map<String, String> params = new HashMap<>();
        params.put("tag", deviceVerificationTag);
        params.put("androidId", deviceId);
        params.put("userId", mobile);
        return params;
    }

    // eventWatching
    public Map<String, String> eventWatching(
            String mobile,
            String name,
            String event,
            String current_event) {
        // event is sent as "videoId" and current_event as "action", so the watched item and what
        // happened to it travel as separate values.
        Map<String, String> params = new HashMap<>();
        params.put("tag", eventWatchingTag);
        params.put("userId", mobile);
        params.put("name", name);
        params.put("videoId", event);
        params.put("action", current_event);
        return params;
    }

    public Map<String, String> getPlans(String courseId) {
        // Only the course id is sent; no user is included.
        Map<String, String> params = new HashMap<>();
        params.put("tag", getPlansTag);
        params.put("courseId", courseId);
        return params;
    }

    public Map<String, String> removeExpiredFiles(String userId, String videoIds, String pdfIds) {
        // videoIds and pdfIds each go out as one string; any list format inside them comes from
        // the caller and is not checked here.
        Map<String, String> params = new HashMap<>();
        params.put("tag", removeExpiredFilesTag);
        params.put("userId", userId);
        params.put("videoIds", videoIds);
        params.put("pdfIds", pdfIds);
        return params;
    }

    // validatePromo
    public Map<String, String> validatePromo(String userId, String courseId, String promoCode, String coursePrice) {
        // Uses the same courseId and promoCode keys as checkoutInitiated, but promoCode is put as
        // given, with no empty string substituted.
        Map<String, String> params = new HashMap<>();
        params.put("tag", validatePromoTag);
        params.put("courseId", courseId);
        params.put("userId", userId);
        params.put("promoCode", promoCode);
        params.put("coursePrice", coursePrice);
        return params;
    }

    // addCrashLog
    public Map<String, String> crashLog(String userId, String versionName, String osVersion, String model, String brand, String activityName, String crashLog) {
        // Several arguments are renamed on the way out: versionName becomes "appVersion",
        // osVersion "phoneVersion" and activityName "activity".
        Map<String, String> params = new HashMap<>();
        params.put("tag", crashLogTag);
        params.put("userId", userId);
        params.put("appVersion", versionName);
        params.put("phoneVersion", osVersion);
        params.put("model", model);
        params.put("brand", brand);
        params.put("activity", activityName);
        params.put("crashLog", crashLog);
        return params;
    }

    //=======Stream
    public Map<String, String> stream(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", streamTag);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> checkStream(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkStreamTag);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> saveStream(String userId, String eventId) {
        // eventId is sent under "streamId".
        Map<String, String> params = new HashMap<>();
        params.put("tag", saveStreamTag);
        params.put("userId", userId);
        params.put("streamId", eventId);
        return params;
    }

    //=======Configuration
    public Map<String, String> configuration() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", configurationTag);
        return params;
    }

    //=======extract URL
    public Map<String, String> extractURL(String videoId) {
        // The video id is sent under "ytvideoId".
        Map<String, String> params = new HashMap<>();
        params.put("tag", extractURLTag);
        params.put("ytvideoId", videoId);
        return params;
    }

    //=======updateFcmId
    public Map<String, String> updateFcmId(String userId, String FcmId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", updateFcmIdTag);
        params.put("userId", userId);
        params.put("fcmId", FcmId);
        return params;
    }

    //ticket
    public Map<String, String> getMyTickets(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getMyTicketsTag);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> getTicketCategory() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getTicketCategoryTag);
        return params;
    }

    public Map<String, String> addTicket(String userId, String categoryId, String categoryName, String problem, String imageString) {
        // "imageBase64" is added only when ObjectUtil.notNull accepts imageString, so without an
        // image the key is absent rather than empty; checkoutInitiated instead puts an empty
        // string for its optional values.
        Map<String, String> params = new HashMap<>();
        params.put("tag", addTicketTag);
        params.put("userId", userId);
        params.put("categoryId", categoryId);
        params.put("categoryName", categoryName);
        params.put("problem", problem);
        if (ObjectUtil.notNull(imageString))
            params.put("imageBase64", imageString);
        return params;
    }


    //=========EXAM
    public Map<String, String> getExamByKey(String examKey, String userId) {
        // The tag value is "getExam", and the exam is named by a key string rather than a numeric
        // id.
        Map<String, String> params = new HashMap<>();
        params.put("tag", getExamTag);
        params.put("examKey", examKey);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> updateExam(Exam exam, String userId) {
        // exam must not be null, since its getters are called while the map is built.
        // usersAnswers, markedForReview and examStatus are put as returned, while the other seven
        // values from exam are converted to text with String.valueOf. The result holds twelve
        // entries: the tag, userId and ten values from exam.
        Map<String, String> params = new HashMap<>();
        params.put("tag", updateExamTag);
        params.put("userId", userId);
        params.put("correct", String.valueOf(exam.getCorrect()));
        params.put("id", String.valueOf(exam.getId()));
        params.put("wrong", String.valueOf(exam.getWrong()));
        params.put("usersAnswers", exam.getUsersAnswers());
        params.put("marksObtained", String.valueOf(exam.getMarksObtained()));
        params.put("markedForReview", exam.getMarkedForReview());
        params.put("partiallyCorrect", String.valueOf(exam.getPartiallyCorrect()));
        params.put("percentage", String.valueOf(exam.getPercentage()));
        params.put("accuracy", String.valueOf(exam.getAccuracy()));
        params.put("examStatus", exam.getExamStatus());
        return params;
    }

    public Map<String, String> myExamList(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myExamListTag);
        params.put("userId", mobile);
        return params;
    }

    public Map<String, String> myMCQRank(String mobile, String id) {
        // The id argument is sent as "examId".
        Map<String, String> params = new HashMap<>();
        params.put("tag", myMCQRankTag);
        params.put("userId", mobile);
        params.put("examId", id);
        return params;
    }

//======QUIZ

    public Map<String, String> quizCategoryList() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", quizCategoryListTag);
        return params;
    }

    public Map<String, String> quizList(String categoryId, int fromIndex, int toIndex) {
        // The tag value is "quizByCategory", categoryId goes out as "quizCategoryId", and the two
        // ints become pageNumber and pageItemSize as in testCourseList.
        Map<String, String> params = new HashMap<>();
        params.put("tag", quizByCategoryTag);
        params.put("quizCategoryId", categoryId);
        params.put("pageNumber", String.valueOf(fromIndex));
        params.put("pageItemSize", String.valueOf(toIndex));
        return params;
    }

    public Map<String, String> onlineQuiz(String testId, String mobile) {
        // Sends the same testId and userId keys as onlineTest and differs only in the tag.
        Map<String, String> params = new HashMap<>();
        params.put("tag", onlineQuizTag);
        params.put("testId", testId);
        params.put("userId", mobile);
        return params;
    }

    public Map<String, String> getSocialLink() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", socialLinksTag);
        return params;
    }

    public Map<String, String> getProfile(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getProfileTag);
        params.put("userId", mobile);
        return params;
    }

    // updateProfile
    public Map<String, String> updateProfile(String userId, String name, String mobile, String email, String state, String city, String oldPassword, String password) {
        // Unlike getProfile, which sends a mobile number as "userId", this sends userId and mobile
        // as separate keys, so the profile id and the mobile number travel independently.
        Map<String, String> params = new HashMap<>();
        params.put("tag", updateProfileTag);
        params.put("userId", userId);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("state", state);
        params.put("city", city);
        // The server checks oldPassword before it sets password; an empty password keeps the
        // current one.
        params.put("oldPassword", oldPassword);
        params.put("password", password);
        return params;
    }
}
