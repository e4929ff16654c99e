/*
 * Lists the PDFs of one course category, fetched from one of two endpoints chosen by the
 * "activityName" extra, and reports the outcome of file permission requests with a toast. init
 * binds the views and sends the request. Its callback then either builds a MyPdfAdapter from the
 * "pdf" array or shows the server message in the empty-state panel. The adapter receives this
 * activity along with the activityName and courseId extras.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.MyPdfAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookActivity extends MenuActivity {

    MyPdfAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook);
        // Without extras the title falls back to "PDF"; with extras but no subjectName, it becomes
        // empty.
        setTitle(ObjectUtil.notNull(getIntent().getExtras()) ? getIntent().getExtras().getString("subjectName", "") : "PDF");
        showBackButton();

        init();
    }

    private void init() {
        RecyclerView pdfRecyclerView = findViewById(R.id.pdfRecyclerView);
        pdfRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        // Stays hidden until a request fails. When activityName matches neither value, no request
        // is made and the screen stays blank without a message.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // When extras exist they must include activityName, since equals is called on it directly.
        // "myEBook" selects the user's course PDFs, and "allEBook" is tested in the else-if below.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("activityName").equals("myEBook")) {
            // categoryId selects which PDFs are listed, and the user id comes from the AppManager
            // singleton.
            new RunApi(getContext()).post(
                    new UserFunction().myCoursePdf(getIntent().getExtras().getString("categoryId"),
                            AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // A missing "pdf" array throws here and is only logged, so no
                                // adapter is set and the list stays empty.
                                JSONArray pdfList = response.getJSONArray("pdf");

                                adapter = new MyPdfAdapter(getContext(), EbookActivity.this, pdfList,
                                        getIntent().getExtras().getString("activityName"),
                                        getIntent().getExtras().getString("courseId"));
                                pdfRecyclerView.setAdapter(adapter);

                                AnimationUtil.animate(getContext(), pdfRecyclerView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onErrorMessage(Context context, String message) {
                            resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                            resultNotFoundTextView.setText(message);
                        }
                    });
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().getString("activityName").equals("allEBook")) {
            // Same flow as the branch above, except that allCoursePdf supplies the list.
            new RunApi(getContext()).post(
                    new UserFunction().allCoursePdf(getIntent().getExtras().getString("categoryId"),
                            AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                JSONArray pdfList = response.getJSONArray("pdf");

                                adapter = new MyPdfAdapter(getContext(), EbookActivity.this, pdfList,
                                        getIntent().getExtras().getString("activityName"),
                                        getIntent().getExtras().getString("courseId"));
                                pdfRecyclerView.setAdapter(adapter);

                                AnimationUtil.animate(getContext(), pdfRecyclerView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorMessage(Context context, String message) {
                            resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                            resultNotFoundTextView.setText(message);
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes get only the superclass call.
        if (requestCode == FILE_PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            // The loop stops at the first result that is not granted; for example, [GRANTED,
            // DENIED] yields false at the second entry. An empty results array leaves allGranted
            // true, so the toast reads "Permission granted".
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            showToast(allGranted ? "Permission granted" : "Permission denied");
        }
    }
}
