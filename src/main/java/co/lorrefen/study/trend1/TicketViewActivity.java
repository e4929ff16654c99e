/*
 * Shows one existing ticket from intent extras: category name, problem text, an optional picture
 * and an optional solution. The picture is fetched with Picasso from TICKET_IMAGE_HOST joined with
 * the ticketImage extra. When that extra fails the null check, its container is hidden instead.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.views.AspectRatioImageView;

import com.squareup.picasso.Picasso;

public class TicketViewActivity extends MenuActivity {

    private EditText ticketCategoryEditText;

    private EditText problemEditText;

    private Button submitButton;

    private AspectRatioImageView imageView;

    private RelativeLayout imageSelectionButton;

    TextView solutionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ticket_view);
        setTitle("View Ticket");
        showBackButton();
        ticketCategoryEditText = findViewById(R.id.ticketCategoryEditText);
        problemEditText = findViewById(R.id.problemEditText);
        imageSelectionButton = findViewById(R.id.imageSelectionButton);
        imageView = findViewById(R.id.imageView);
        submitButton = findViewById(R.id.submitButton);
        solutionTextView = findViewById(R.id.solutionTextView);

        ticketCategoryEditText.setText(getIntent().getStringExtra("categoryName"));
        problemEditText.setText(getIntent().getStringExtra("problem"));

        // The ticketImage value is appended to TICKET_IMAGE_HOST, so it carries only the part
        // after that prefix.
        if (ObjectUtil.notNull(getIntent().getStringExtra("ticketImage"))) {
            String imageURL = getIntent().getStringExtra("ticketImage");
            // The placeholder shows until the download completes.
            Picasso.get()
                    .load(UserFunction.TICKET_IMAGE_HOST + imageURL)
                    .placeholder(R.drawable.ic_list_placeholder)
                    .into(imageView);
        } else {
            imageSelectionButton.setVisibility(View.GONE);
        }
        // Both checks must pass, otherwise the solution view keeps whatever the layout gives it.
        if (ObjectUtil.notNull(getIntent().getStringExtra("solution")) && ObjectUtil.jsonStringNotNull(getIntent().getStringExtra("solution"))) {
            solutionTextView.setText(getIntent().getStringExtra("solution"));
        }
    }
}
