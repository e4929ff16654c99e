/*
 * Lets the user file a support ticket. On creation it fetches the ticket categories and fills the
 * spinner with a prompt followed by their names. On submit it checks the choice, the category text
 * and the description, then posts them with the user id and an optional picture. Spinner
 * positions, the data array and ticketCategoryList stay aligned by a fixed one-slot offset, which
 * the selection listener and callAPI both rely on. The picture comes from the system chooser and
 * is held as a Base64 PNG in imageBase64 until submission, and a successful post returns RESULT_OK
 * so the caller can refresh.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import co.lorrefen.study.trend1.details.TicketCategoryDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.AspectRatioImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAddActivity extends MenuActivity {

    /**
     * Request code the caller uses to start this screen; TicketListActivity compares against it to
     * reload its list after a RESULT_OK return.
     */
    public static int OPEN_ACTIVITY = 5;

    private Spinner ticketCategorySpinner;

    private EditText ticketCategoryEditText;

    private EditText problemEditText;

    private Button submitButton;

    private AspectRatioImageView imageView;

    private ImageView imageSelectionButton;

    /**
     * Request code for the picture chooser, checked in onActivityResult to tell its result apart
     * from others.
     */
    private int SELECT_PICTURE = 17;

    /**
     * Categories as parsed from the server, in the same order as data from index 1 onward.
     */
    List<TicketCategoryDetail> ticketCategoryList;

    /**
     * Spinner labels: index 0 holds the prompt and index i+1 the name of ticketCategoryList entry
     * i.
     */
    String[] data;

    /**
     * Base64 text of the chosen picture, null until one is decoded, and passed as is to addTicket.
     */
    private String imageBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ticket_add);
        setTitle("Add Ticket");
        showBackButton();
        ticketCategorySpinner = findViewById(R.id.ticketCategorySpinner);
        ticketCategoryEditText = findViewById(R.id.ticketCategoryEditText);
        problemEditText = findViewById(R.id.problemEditText);
        imageSelectionButton = findViewById(R.id.imageSelectionButton);
        imageView = findViewById(R.id.imageView);
        submitButton = findViewById(R.id.submitButton);

        // Hidden until "Others" is picked; while hidden it carries the chosen category's name, and
        // that text is what gets submitted.
        ticketCategoryEditText.setVisibility(View.GONE);

        imageSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without file permission the click only asks for it, so the user has to tap again
                // to open the chooser.
                if (PermissionActivity.hasFilePermission(context)) {
                    imageChooser();
                } else {
                    requestFilePermission();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is detected by text, so this string must match the one put at index 0
                // in getTicketCategory. Until the categories have loaded, data is null and there
                // is nothing to choose from.
                if (data == null || data[ticketCategorySpinner.getSelectedItemPosition()].equals("-- Choose Problem --")) {
                    showSnackBarToast(view, "Please choose your problem");
                    AnimationUtil.shakeView(context, ticketCategorySpinner);
                } else if (ticketCategoryEditText.getText().toString().isEmpty()) {
                    // Only "Others" leaves this field for the user to fill.
                    showSnackBarToast(view, "Please enter your problem category");
                    AnimationUtil.shakeView(context, ticketCategoryEditText);
                } else if (problemEditText.getText().toString().isEmpty()) {
                    showSnackBarToast(view, "Please describe your problem");
                    AnimationUtil.shakeView(context, problemEditText);
                } else {
                    // The checks passed, so the selected position is at least 1 and callAPI's
                    // minus-one offset gives a valid list index.
                    callAPI();
                }
            }
        });
        // Called last so every view above exists when the response fills the spinner.
        getTicketCategory();
    }

    private void getTicketCategory() {
        new RunApi(this)
                .post(new UserFunction().getTicketCategory(), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            // Gson maps each element of the ticketCategory array to a
                            // TicketCategoryDetail.
                            ticketCategoryList = gson.fromJson(response.getJSONArray("ticketCategory").toString(), new TypeToken<List<TicketCategoryDetail>>() {
                            }.getType());
                            // One extra slot for the prompt: three categories give a four-element
                            // array with their names at indexes 1 to 3.
                            data = new String[ticketCategoryList.size() + 1];
                            data[0] = "-- Choose Problem --";
                            for (int i = 0; i < ticketCategoryList.size(); i++) {
                                data[i + 1] = ticketCategoryList.get(i).getCategoryName();
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(TicketAddActivity.this, android.R.layout.simple_list_item_1, data);
                            ticketCategorySpinner.setAdapter(adapter);
                            ticketCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Picking "Others" clears the field and shows it for free
                                    // text. Any other label, the prompt included, is copied into
                                    // the hidden field, so the non-empty check in the submit
                                    // handler passes for it.
                                    if (data[i].equals("Others")) {
                                        ticketCategoryEditText.setVisibility(View.VISIBLE);
                                        ticketCategoryEditText.setText("");
                                    } else {
                                        ticketCategoryEditText.setVisibility(View.GONE);
                                        ticketCategoryEditText.setText(data[i]);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } catch (JSONException e) {
                            // A missing or malformed ticketCategory array throws before data is
                            // assigned, so data stays null and submitting keeps showing the
                            // choose-problem message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void callAPI() {

        // Minus one undoes the prompt offset, so spinner position 3 maps to ticketCategoryList
        // index 2. The category text comes from the edit field, so for "Others" it is the user's
        // own wording.
        new RunApi(this)
                .post(new UserFunction().addTicket(
                        new AppManager(TicketAddActivity.this).getUserId(),
                        ticketCategoryList.get(ticketCategorySpinner.getSelectedItemPosition() - 1).getId(),
                        ticketCategoryEditText.getText().toString(),
                        problemEditText.getText().toString(),
                        imageBase64
                ), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        showToast("Successfully submitted your ticket.");
                        // An empty intent only carries the result code back to the caller.
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });
    }

    void imageChooser() {

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Inside this method data is the returned Intent, which hides the String[] field of the
        // same name.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_PICTURE) {

                Uri selectedImageUri = data.getData();

                if (null != selectedImageUri) {

                    // The preview is set before encoding, so if decoding fails below, the picture
                    // still shows while imageBase64 keeps its earlier value.
                    imageView.setImageURI(selectedImageUri);

                    // Resolve the picked content to a file path, then encode it as Base64 PNG
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(
                            selectedImageUri, filePathColumn, null, null, null);
                    String filePath = null;
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            // A provider without the DATA column gives index -1, which is treated
                            // as no path.
                            filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Decoded at full size and re-encoded as PNG whatever the source format, so
                    // the Base64 string grows with the image. Content with no file path, as from
                    // a document or cloud provider, is read through the resolver instead.
                    Bitmap bitmap = filePath == null ? null : BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        try (InputStream stream = getContentResolver().openInputStream(selectedImageUri)) {
                            bitmap = BitmapFactory.decodeStream(stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 90 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayBitmapStream);
                        byte[] b = byteArrayBitmapStream.toByteArray();
                        // DEFAULT mode wraps the encoded text with line breaks.
                        imageBase64 = Base64.encodeToString(b, Base64.DEFAULT);
                    }
                }
            }
        }
    }
}
