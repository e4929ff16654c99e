/*
 * Drives the support-ticket flow end to end under Robolectric for a newly signed-in user. It
 * checks the empty list and the Submit validation, first with no network and then online. It
 * supplies two picked images through the Gallery provider, submits, and checks the listing, the
 * search filter, the one-open-ticket rule and the detail screen. It ends by fetching the stored
 * image from the test server. The snackbar helper finds Material snackbar text by walking the
 * activity's view tree with collect.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.CourseTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R.id;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TicketTest extends AppTest {

    /**
     * The gallery app the image picker would return from: one photo with its file path, which a
     * cloud document under /cloud/ does not have.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the file path before the picker result is delivered; every
         * query answers with it as the single row.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getPath().startsWith("/cloud/") ? OpenableColumns.DISPLAY_NAME : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, whatever it points to.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The text of the newest snackbar; an older one may still be on its way out.
     */
    private static String snackbar(Activity activity) {
        List<View> shown = new ArrayList<>();
        // The list is cleared on each poll so views found by earlier polls are not counted twice;
        // polling stops once at least one snackbar text view is attached.
        waitFor(() -> {
            shown.clear();
            collect(activity.getWindow().getDecorView(), shown);
            return !shown.isEmpty();
        });
        // This relies on a later snackbar being attached after an earlier one, so it comes last in
        // the depth-first walk that collect performs.
        return ((TextView) shown.get(shown.size() - 1)).getText().toString();
    }

    private static void collect(View view, List<View> snackbars) {
        // The id comes from the Material library's R, because the snackbar text view belongs to
        // that library.
        if (view.getId() == id.snackbar_text) {
            snackbars.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), snackbars);
            }
        }
    }

    @Test
    public void aTicketIsRaisedWithItsChecksAndAnImageThenListedAndViewed() throws Exception {
        signIn("Ticket Raiser");
        TicketListActivity list = start(TicketListActivity.class);
        // A freshly signed-in user has no tickets, so the empty-state layout is expected.
        waitFor(() -> list.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("You have not raised any ticket yet.", ((TextView) list.findViewById(R.id.resultNotFoundTextView)).getText().toString());

        // With no connection the categories never load, and Submit asks for one all the same.
        ConnectivityManager network = list.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored at the end of the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        TicketAddActivity offline = start(TicketAddActivity.class);
        offline.findViewById(R.id.submitButton).performClick();
        assertEquals("Please choose your problem", snackbar(offline));
        shadowOf(network).setActiveNetworkInfo(online);

        list.findViewById(R.id.addTicketButton).performClick();
        // The add screen is started from the intent the list launched for a result, so its result
        // code can be checked after it finishes.
        TicketAddActivity add = start(TicketAddActivity.class, startedForResult(list, TicketAddActivity.class));
        Spinner categories = add.findViewById(R.id.ticketCategorySpinner);
        // Four adapter entries mean the categories have arrived from the server.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
        add.findViewById(R.id.submitButton).performClick();
        // With the spinner still at position 0 the category check fails; selecting position 1
        // below passes it and moves on to the description check.
        assertEquals("Please choose your problem", snackbar(add));
        categories.setSelection(1);
        waitFor(() -> true);
        add.findViewById(R.id.submitButton).performClick();
        assertEquals("Please describe your problem", snackbar(add));
        ((EditText) add.findViewById(R.id.problemEditText)).setText("The payment went through but the course is locked.");

        add.findViewById(R.id.imageSelectionButton).performClick();
        Intent picker = startedForResult(add, Intent.ACTION_CHOOSER);
        File photo = new File(add.getCacheDir(), "receipt.png");
        // A real PNG is copied into the cache so a file exists at the path the provider reports.
        Files.copy(Paths.get("stubs/server/data/storage/course/physics.png"), photo.toPath());
        Gallery.photo = photo.getAbsolutePath();
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        Uri picked = Uri.parse("content://gallery/images/7");
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        add.findViewById(R.id.imageSelectionButton).performClick();
        Uri document = Uri.parse("content://gallery/cloud/8");
        // The cloud document has no path column, so its bytes are registered as the resolver's
        // stream for that URI. The button is then clicked again and a fresh chooser intent is
        // answered.
        shadowOf(add.getContentResolver()).registerInputStream(document, new FileInputStream(photo));
        shadowOf(add).receiveResult(startedForResult(add, Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(document));

        add.findViewById(R.id.submitButton).performClick();
        // Submission runs asynchronously, so the toast and result code are checked only after the
        // screen finishes.
        waitFor(add::isFinishing);
        assertEquals("Successfully submitted your ticket.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        TicketListActivity reloaded = start(TicketListActivity.class);
        RecyclerView tickets = loadedList(reloaded, R.id.ticketRecyclerView, 1);
        assertEquals("In Queue", ((TextView) tickets.getChildAt(0).findViewById(R.id.statusTextView)).getText().toString());
        assertEquals("Payment issue", ((TextView) tickets.getChildAt(0).findViewById(R.id.ticketCategoryTextView)).getText().toString());
        reloaded.findViewById(R.id.addTicketButton).performClick();
        // The new ticket is still in queue, so opening another one is refused.
        assertEquals("You can't open new ticket until closed your previous ticket", snackbar(reloaded));
        search(reloaded, "video");
        waitFor(() -> tickets.getAdapter().getItemCount() == 0);
        // The upper-case query still finds the one ticket, so the search ignores case. Waiting for
        // one child view as well ensures the row is laid out before it is clicked.
        search(reloaded, "PAYMENT");
        waitFor(() -> tickets.getAdapter().getItemCount() == 1 && tickets.getChildCount() == 1);

        tickets.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Intent view = shadowOf(reloaded).getNextStartedActivity();
        assertNotNull(view.getStringExtra("ticketImage"));
        TicketViewActivity ticket = start(TicketViewActivity.class, view);
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.imageSelectionButton).getVisibility());
        assertEquals("The payment went through but the course is locked.", ((EditText) ticket.findViewById(R.id.problemEditText)).getText().toString());
        // A 200 from the storage path named by the ticketImage extra shows the server stored the
        // uploaded image under that name.
        assertEquals(200, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(SERVER.getBaseUrl() + "/public/storage/ticket/" + view.getStringExtra("ticketImage")).build()).execute().code());
    }
}
