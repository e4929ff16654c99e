/*
 * Shows the signed-in user's tickets in a searchable list and opens the add-ticket screen. callAPI
 * fetches the tickets for the stored user id and builds a new TicketListAdapter from the tickets
 * array. The header search and the add button both go through that adapter once it exists. When
 * the add screen finishes with RESULT_OK the list is fetched again, and a server error message
 * appears in the empty-result panel.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.TicketListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketListActivity extends MenuActivity {

    RecyclerView ticketRecyclerView;

    /**
     * Null until the first successful load; both of its uses check for that.
     */
    TicketListAdapter adapter;

    LinearLayout resultNotFoundLinearLayout;

    TextView resultNotFoundTextView;

    private FloatingActionButton addTicketButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ticket_list);
        setTitle("Tickets");
        showBackButton();
        ticketRecyclerView = findViewById(R.id.ticketRecyclerView);
        ticketRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ticketRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(ticketRecyclerView.getContext()));
        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        addTicketButton = findViewById(R.id.addTicketButton);
        // Each change of the search text is passed to the adapter's filter, and typing before the
        // list has loaded does nothing.
        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
            }
        });
        addTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter decides whether a new ticket may be opened. With no adapter yet, as
                // before loading or after a failed load, the add screen opens without that check.
                if (adapter != null && !adapter.canOpenTicket()) {
                    showSnackBarToast(view, "You can't open new ticket until closed your previous ticket");
                } else {
                    Intent i = new Intent(context, TicketAddActivity.class);
                    // Started for a result so onActivityResult can reload the list after a ticket
                    // is submitted.
                    startActivityForResult(i, TicketAddActivity.OPEN_ACTIVITY);
                }
            }
        });
        callAPI();
    }

    private void callAPI() {
        // Hides any earlier error before each request, so a reload after adding a ticket starts
        // clear.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        new RunApi(this)
                .post(new UserFunction().getMyTickets(
                        new AppManager(TicketListActivity.this).getUserId()
                ), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Each load replaces the adapter, and the new one is unfiltered even
                            // if search text is still entered.
                            adapter = new TicketListAdapter(context, response.getJSONArray("tickets"));
                            ticketRecyclerView.setAdapter(adapter);
                            AnimationUtil.animate(context, ticketRecyclerView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorMessage(Context context, String message) {
                        // On error the previous adapter, if any, stays set, so earlier rows remain
                        // under the message.
                        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                        resultNotFoundTextView.setText(message);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only a successful add triggers a refresh; backing out of the add screen leaves the
            // list as is.
            if (requestCode == TicketAddActivity.OPEN_ACTIVITY)
                callAPI();
        }
    }
}
