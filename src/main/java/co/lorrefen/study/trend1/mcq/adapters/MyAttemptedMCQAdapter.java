/*
 * Lists each attempted exam as a title line and a marks and accuracy line, both taken from the
 * Exam objects. A tap opens OnlineAnalysisActivity for that exam.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.online.OnlineAnalysisActivity;
import co.lorrefen.study.trend1.util.Util;

/**
 * The user's attempted exams; a tap opens an exam's analysis.
 */
public class MyAttemptedMCQAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final Exam[] exams;

    public MyAttemptedMCQAdapter(Context context, Exam[] exams) {
        this.context = context;
        this.exams = exams;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Exam exam = exams[position];
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(exam.getTitle());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText("Marks: " + Util.getDisplayValue(exam.getMarksObtained())
                + "/" + Util.getDisplayValue(exam.getTotalQuestion() * exam.getMFC()) + "   Accuracy: " + Util.getDisplayValue(Util.decimal2PlaceOnly(exam.getAccuracy())) + "%");
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, OnlineAnalysisActivity.class);
            // Sent as a String because OnlineAnalysisActivity reads it with getStringExtra, which
            // returns null for an int extra.
            intent.putExtra("id", String.valueOf(exam.getId()));
            // The whole Exam travels as a Serializable, so the analysis screen needs no second
            // request for its results.
            intent.putExtra("exam", exam);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return exams.length;
    }
}
