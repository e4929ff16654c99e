/*
 * Works in two modes, chosen by the quizCategoryId extra. Without it, one request loads every quiz
 * category, and tapping one starts this same activity again with that id and the category name as
 * its label. With it, quizzes are fetched ten at a time, and the load-more listener raises
 * pageNumber before each further request. Every response is appended to the shared rows array,
 * which RowAdapter binds. Tapping a quiz splits its comma lists into sections and opens
 * QuizOnlineActivity with the quiz settings.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quiz categories; started with a quizCategoryId, the quizzes of that category, ten a page.
 * A quiz opens in QuizOnlineActivity.
 */
public class QuizSeriesListActivity extends MenuActivity {
    /**
     * The list that fires the load-more listener; canLoadMore is called on it after each
     * successful response.
     */
    LoadMoreRecyclerView courseRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    ProgressBar idPBLoading;
    /**
     * Every row loaded so far, either categories or quizzes; each response is appended here, and
     * the adapter reads it by position.
     */
    JSONArray rows = new JSONArray();
    String quizCategoryId;
    /**
     * Zero-based. 0 marks the first request, which is the only one whose error shows the not-found
     * panel.
     */
    int pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_series_list);
        quizCategoryId = getIntent().getStringExtra("quizCategoryId");
        // label is set only when opened from a category; otherwise the title falls back to Quiz.
        setTitle(getIntent().getExtras().getString("label", "Quiz"));
        showBackButton();

        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        courseRecyclerView.setAdapter(new RowAdapter());
        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = findViewById(R.id.idPBLoading);
        // Hidden for the first page and shown only while a further page loads.
        idPBLoading.setVisibility(View.GONE);

        if (quizCategoryId == null) {
            // Categories come in one request with no paging, so no load-more listener is set.
            new RunApi(this).post(new UserFunction().quizCategoryList(), rowsCallback("quizCategory"));
        } else {
            courseRecyclerView.setOnLoadMoreListener(() -> {
                // Incremented before the request, so the second page asks for pageNumber 1.
                pageNumber++;
                idPBLoading.setVisibility(View.VISIBLE);
                loadQuizzes();
            });
            loadQuizzes();
        }
    }

    private void loadQuizzes() {
        // Asks for page pageNumber with ten rows; the boolean passed to post is true only for the
        // first page.
        new RunApi(this).post(new UserFunction().quizList(quizCategoryId, pageNumber, 10), pageNumber == 0, rowsCallback("quiz"));
    }

    private ApiCallback rowsCallback(String key) {
        // Read when the callback is built, before its request runs. An error on a later page
        // therefore leaves the list in place and shows no panel.
        boolean firstPage = pageNumber == 0;
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // concatArray returns the combined array, which replaces rows before the
                    // adapter is told to redraw everything.
                    rows = LoadMoreRecyclerView.concatArray(rows, response.getJSONArray(key));
                    courseRecyclerView.getAdapter().notifyDataSetChanged();
                    courseRecyclerView.canLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                if (firstPage) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }
            }

            @Override
            public void notify(Context context, String message) {
                // Hides the paging spinner whenever RunApi reports through notify, after the
                // default handling has run.
                super.notify(context, message);
                idPBLoading.setVisibility(View.GONE);
            }
        };
    }

    private void open(JSONObject row) throws JSONException {
        // Category mode: a new instance of this screen opens on top of this list for the tapped
        // category.
        if (quizCategoryId == null) {
            Intent intent = new Intent(context, QuizSeriesListActivity.class);
            intent.putExtra("quizCategoryId", row.getString("quizCategoryId"));
            intent.putExtra("label", row.getString("name"));
            startActivity(intent);
            return;
        }
        // One section per entry of the parallel comma lists questionsNo and category.
        List<TestCategoryDetail> categoryList = new ArrayList<>();
        // questionsNo and category are parallel lists, and entry i of each forms one section. For
        // example, "10, 5" and "Maths, English" give Maths with 10 questions and English with 5.
        // Every space is stripped, so "General Knowledge" becomes GeneralKnowledge.
        String[] questionsNo = row.getString("questionsNo").split(",");
        String[] category = row.getString("category").split(",");
        for (int i = 0; i < questionsNo.length; i++) {
            TestCategoryDetail testCategoryDetail = new TestCategoryDetail();
            testCategoryDetail.setCategory(category[i].replace(" ", "").trim());
            String count = questionsNo[i].replace(" ", "").trim();
            // The trimmed count is parsed only when ObjectUtil.notNull accepts it; otherwise the
            // section gets 0 questions.
            testCategoryDetail.setQuestionsNo(ObjectUtil.notNull(count) ? Integer.parseInt(count) : 0);
            categoryList.add(testCategoryDetail);
        }
        Intent intent = new Intent(context, QuizOnlineActivity.class);
        intent.putExtra("testId", row.getString("testId"));
        intent.putExtra("testTime", row.getString("testTime"));
        // The cast selects the Serializable overload of putExtra; ArrayList is serializable, and
        // its TestCategoryDetail items go along with it.
        intent.putExtra("categoryList", (Serializable) categoryList);
        intent.putExtra("supportAdvance", row.getString("supportAdvance"));
        intent.putExtra("instantShowSolution", row.getString("instantShowSolution"));
        intent.putExtra("supportNegativeMarking", row.getString("supportNegativeMarking"));
        // negativeMark is parsed into a float here, while the other flags travel as strings.
        intent.putExtra("negativeMark", Float.parseFloat(row.getString("negativeMark")));
        startActivity(intent);
    }

    /**
     * Binds rows by position, showing name in category mode and testName in quiz mode.
     */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_list, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            JSONObject row = rows.optJSONObject(position);
            TextView name = holder.itemView.findViewById(R.id.subjectNameTextView);
            name.setText(row.optString(quizCategoryId == null ? "name" : "testName"));
            // The row is captured at bind time, so a click opens the entry that was bound to that
            // view.
            holder.itemView.findViewById(R.id.relativeLayout).setOnClickListener(v -> {
                try {
                    open(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the rows gathered so far, so each appended page simply extends the list.
            return rows.length();
        }
    }
}
