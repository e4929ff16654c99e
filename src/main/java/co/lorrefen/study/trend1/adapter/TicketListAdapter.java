/*
 * Shows support tickets, held as a JSONArray of JSON objects, in a RecyclerView and lets the user
 * filter them by category name. Each row is bound from one object: ticket number, category, a date
 * from createdAt and a status label from a numeric status code. Tapping a row opens
 * TicketViewActivity with that ticket's category, problem, image and solution as extras. The
 * filter builds a subset from jsonArrayOriginal and stores it in jsonArray, so binding, item count
 * and canOpenTicket all read that filtered array.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TicketViewActivity;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.ViewHolder> implements Filterable {

    /**
     * Array the list currently shows; it starts as the full list and is replaced by each published
     * filter result.
     */
    private JSONArray jsonArray;
    /**
     * Unfiltered source, kept so every search starts from all tickets and an empty query restores
     * them.
     */
    private JSONArray jsonArrayOriginal;

    private Context context;

    public TicketListAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        // Both fields point to the same array instance until the first filter result is published.
        this.jsonArrayOriginal = jsonArray;
    }

    @NonNull
    @Override
    public TicketListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_list, parent, false);

        return new TicketListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketListAdapter.ViewHolder holder, int position) {

        try {
            // A missing key among the getString reads throws JSONException, which skips the rest
            // of the bind, so the row keeps whatever text it had before.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String ticketNumber = jsonObject.getString("ticketNumber");
            String categoryName = jsonObject.getString("categoryName");
            String problem = jsonObject.getString("problem");
            String categoryImage = jsonObject.getString("ticketImage");
            String solution = jsonObject.getString("solution");

            String status = jsonObject.getString("status");

            String createAt = null;
            String updateAt = null;
            // createdAt and updatedAt are optional, so each is read only when present and
            // otherwise stays null.
            if (jsonObject.has("createdAt")) {
                createAt = jsonObject.getString("createdAt");
            }
            if (jsonObject.has("updatedAt")) {
                updateAt = jsonObject.getString("updatedAt");
            }

            if (ObjectUtil.notNull(createAt)) {
                holder.dateTextView.setText("Date : " + DateTimeUtil.convertDBDateToUIDate(createAt));
            }
            holder.ticketNumberTextView.setText("Ticket : "+"#"+ticketNumber);
            holder.ticketCategoryTextView.setText(categoryName);

            // Codes map 100 to In Queue, 200 to Resolving and 300 to Closed; any other code leaves
            // the label as it was.
            if (ObjectUtil.notNull(status)) {
                switch (status) {
                    case "100": {
                        holder.statusTextView.setText("In Queue");
                        break;
                    }
                    case "200": {
                        holder.statusTextView.setText("Resolving");
                        break;
                    }
                    case "300": {
                        holder.statusTextView.setText("Closed");
                        break;
                    }
                }
            }

            // The listener captures this ticket's strings at bind time, so a recycled row opens
            // the ticket it currently shows.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TicketViewActivity.class);
                    intent.putExtra("categoryName", categoryName);
                    intent.putExtra("problem", problem);
                    intent.putExtra("ticketImage", categoryImage);
                    intent.putExtra("solution", solution);
                    context.startActivity(intent);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the row's views once, so binding does not search the layout each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView ticketNumberTextView;
        public TextView ticketCategoryTextView;
        public TextView statusTextView;
        public TextView dateTextView;
        private RelativeLayout relativeLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            ticketNumberTextView = itemView.findViewById(R.id.ticketNumberTextView);
            ticketCategoryTextView = itemView.findViewById(R.id.ticketCategoryTextView);
            statusTextView = itemView.findViewById(R.id.statusTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return (jsonArray != null) ? jsonArray.length() : 0;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String name = jsonObject.getString("categoryName");
                            if (name.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Returns false as soon as any shown ticket has status 100 or 200: statuses [300, 200] give
     * false, while [300] or an empty list give true. It reads jsonArray, so after filtering only
     * the matching tickets count.
     */
    public boolean canOpenTicket() {
        for (int i = 0; i < getItemCount(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String status = jsonObject.getString("status");
                if (ObjectUtil.notNull(status)) {
                    if (status.equals("100") || status.equals("200")) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
