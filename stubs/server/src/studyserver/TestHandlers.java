package studyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import studyserver.StudyServer.ApiException;
import studyserver.StudyServer.Handler;
import studyserver.StudyServer.Request;

import static studyserver.AccountHandlers.message;
import static studyserver.StudyState.nonEmpty;
import static studyserver.StudyState.page;
import static studyserver.StudyState.payload;
import static studyserver.StudyState.str;

/**
 * Part of the replacement of the app's backend (see StudyServer).
 *
 * Test series, tests with saved attempts and ranks, quizzes, and online MCQ exams with results.
 */
class TestHandlers {
    private static final String[] EXAM_RESULT_KEYS = {"usersAnswers", "markedForReview", "examStatus", "correct", "wrong",
            "partiallyCorrect", "marksObtained", "accuracy", "percentage"};

    static void register(Map<String, Handler> handlers, StudyState state) {
        handlers.put("testCourseList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject course : state.list("courses")) {
                boolean owned = state.owns(r.get("userId"), str(course, "id"));
                if (course.get("testSeries").getAsBoolean() && (owned || !r.get("fetchType").equals("myTest"))) {
                    JsonObject row = new JsonObject();
                    row.add("courseId", course.get("id"));
                    row.add("courseName", course.get("courseName"));
                    row.add("courseImg", course.get("courseImg"));
                    row.addProperty("isPurchased", owned ? "1" : "0");
                    row.addProperty("access", str(course, "coursePrice").equals("0") ? "0" : "1");
                    rows.add(row);
                }
            }
            return payload("courses", page(rows, r, "No test series found."));
        });
        handlers.put("testList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject test : state.list("tests")) {
                if (str(test, "courseId").equals(r.get("courseId")) && (r.get("categoryId").isEmpty() || str(test, "categoryId").equals(r.get("categoryId")))) {
                    rows.add(testRow(state, test, r.get("userId")));
                }
            }
            return payload("test", page(rows, r, "No test found."));
        });
        handlers.put("freeTest", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject test : state.list("tests")) {
                if (str(test, "access").equals("0")) {
                    rows.add(testRow(state, test, r.get("userId")));
                }
            }
            return payload("test", page(rows, r, "No free test found."));
        });
        handlers.put("onlineTest", r -> {
            JsonObject test = state.require("tests", "testId", r.get("testId"), "Test not found.");
            if (str(test, "access").equals("1") && !state.owns(r.get("userId"), str(test, "courseId"))) {
                throw new ApiException("Please buy the course to take this test.");
            }
            JsonObject attempt = state.attempts.get(r.get("userId") + "|" + r.get("testId"));
            JsonArray questions = questions(state, r.get("testId"));
            for (JsonElement question : questions) {
                JsonObject row = question.getAsJsonObject();
                String saved = attempt == null ? "" : str(attempt.getAsJsonObject("answers"), str(row, "questionId"));
                row.addProperty("userAnswer", saved);
            }
            return payload("onlineTest", questions);
        });
        handlers.put("saveTest", r -> {
            JsonObject attempt = attempt(state, r);
            attempt.add("answers", JsonParser.parseString(r.has("answers") ? r.get("answers") : "{}"));
            return message("Your answers are saved.");
        });
        handlers.put("saveTestRank", r -> {
            JsonObject attempt = attempt(state, r);
            if (r.has("answers")) {
                attempt.add("answers", JsonParser.parseString(r.get("answers")));
            }
            attempt.addProperty("finished", true);
            attempt.addProperty("score", Float.parseFloat(r.get("score")));
            List<JsonObject> ranking = ranking(state, r.get("testId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("rank", String.valueOf(ranking.indexOf(attempt) + 1));
            answer.addProperty("totalParticipants", String.valueOf(ranking.size()));
            return answer;
        });
        handlers.put("testTopRank", r -> {
            int total = questions(state, r.get("testId")).size();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject attempt : ranking(state, r.get("testId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("name", str(state.user(str(attempt, "userId")), "name"));
                row.addProperty("percentage", String.valueOf(attempt.get("score").getAsFloat() * 100 / total));
                rows.add(row);
                if (rows.size() == 10) {
                    break;
                }
            }
            return payload("testTopRank", nonEmpty(rows, "No one has finished this test yet."));
        });
        handlers.put("deleteSavedTest", r -> {
            state.attempts.remove(r.get("userId") + "|" + r.get("testId"));
            return message("Saved answers deleted.");
        });
        handlers.put("quizCategoryList", r -> payload("quizCategory", nonEmpty(state.list("quizCategories"), "No quiz category found.")));
        handlers.put("quizByCategory", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject quiz : state.list("quizzes")) {
                if (str(quiz, "quizCategoryId").equals(r.get("quizCategoryId"))) {
                    rows.add(quiz);
                }
            }
            return payload("quiz", page(rows, r, "No quiz found."));
        });
        handlers.put("onlineQuiz", r -> {
            state.require("quizzes", "testId", r.get("testId"), "Quiz not found.");
            return payload("onlineTest", questions(state, r.get("testId")));
        });
        handlers.put("getExam", r -> {
            JsonObject exam = state.require("exams", "examKey", r.get("examKey"), "Invalid exam key, please check it and try again.");
            return payload("data", examJson(exam, null));
        });
        handlers.put("updateExam", r -> {
            state.require("exams", "id", r.get("id"), "Exam not found.");
            JsonObject result = new JsonObject();
            result.addProperty("userId", r.get("userId"));
            for (String key : EXAM_RESULT_KEYS) {
                result.addProperty(key, r.get(key));
            }
            state.examResults.put(r.get("userId") + "|" + r.get("id"), result);
            return message("Your result is saved.");
        });
        handlers.put("myExamList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject exam : state.list("exams")) {
                JsonObject result = state.examResults.get(r.get("userId") + "|" + str(exam, "id"));
                if (result != null) {
                    rows.add(examJson(exam, result));
                }
            }
            return payload("data", nonEmpty(rows, "No exam found. Start one with its key."));
        });
        handlers.put("myMCQRank", r -> {
            JsonObject mine = state.examResults.get(r.get("userId") + "|" + r.get("examId"));
            if (mine == null) {
                throw new ApiException("You have not taken this exam.");
            }
            int rank = 1;
            int total = 0;
            for (Map.Entry<String, JsonObject> entry : state.examResults.entrySet()) {
                if (entry.getKey().endsWith("|" + r.get("examId"))) {
                    total++;
                    if (marks(entry.getValue()) > marks(mine)) {
                        rank++;
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("rank", String.valueOf(rank));
            answer.addProperty("totalParticipants", String.valueOf(total));
            return answer;
        });
    }

    private static JsonObject testRow(StudyState state, JsonObject test, String userId) {
        JsonObject row = test.deepCopy();
        JsonObject attempt = state.attempts.get(userId + "|" + str(test, "testId"));
        boolean finished = attempt != null && attempt.has("finished");
        row.addProperty("totalQuestion", String.valueOf(questions(state, str(test, "testId")).size()));
        row.addProperty("participants", ranking(state, str(test, "testId")).size() + " participants");
        row.addProperty("isPurchased", str(test, "access").equals("0") || state.owns(userId, str(test, "courseId")) ? "1" : "0");
        row.addProperty("isTestAttempt", attempt != null && !finished ? "1" : "0");
        row.addProperty("isTestFinished", finished ? "1" : "0");
        return row;
    }

    private static JsonArray questions(StudyState state, String testId) {
        JsonArray questions = new JsonArray();
        JsonElement list = state.seed.getAsJsonObject("questions").get(testId);
        if (list != null) {
            for (JsonElement question : list.getAsJsonArray()) {
                JsonObject row = question.getAsJsonObject().deepCopy();
                row.addProperty("testId", testId);
                for (String key : new String[]{"optionAImg", "optionBImg", "optionCImg", "optionDImg", "optionEImg"}) {
                    if (!row.has(key)) {
                        row.addProperty(key, "");
                    }
                }
                questions.add(row);
            }
        }
        return questions;
    }

    private static JsonObject attempt(StudyState state, Request r) throws ApiException {
        state.require("tests", "testId", r.get("testId"), "Test not found.");
        return state.attempts.computeIfAbsent(r.get("userId") + "|" + r.get("testId"), key -> {
            JsonObject attempt = new JsonObject();
            attempt.addProperty("userId", r.get("userId"));
            attempt.add("answers", new JsonObject());
            return attempt;
        });
    }

    /**
     * The finished attempts of a test, best score first.
     */
    private static List<JsonObject> ranking(StudyState state, String testId) {
        List<JsonObject> finished = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : state.attempts.entrySet()) {
            if (entry.getKey().endsWith("|" + testId) && entry.getValue().has("finished")) {
                finished.add(entry.getValue());
            }
        }
        finished.sort(Comparator.comparingDouble((JsonObject attempt) -> attempt.get("score").getAsDouble()).reversed());
        return finished;
    }

    private static JsonObject examJson(JsonObject exam, JsonObject result) {
        JsonObject json = exam.deepCopy();
        json.remove("examKey");
        json.addProperty("time", "");
        for (String key : EXAM_RESULT_KEYS) {
            json.addProperty(key, result == null ? (key.startsWith("u") || key.startsWith("markedFor") ? "" : "0") : str(result, key));
        }
        if (result == null) {
            json.addProperty("examStatus", "pending");
        }
        return json;
    }

    private static double marks(JsonObject result) {
        try {
            return Double.parseDouble(str(result, "marksObtained"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
