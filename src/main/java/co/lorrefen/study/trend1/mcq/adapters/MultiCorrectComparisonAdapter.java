/*
 * Shows each question as one text line built from three parallel arrays indexed by question: the
 * key, the user's answer and the review flag. The exam's question total sets how many rows there
 * are.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.util.ObjectUtil;

import java.util.Locale;

/**
 * One row per question comparing the answer key with the user's answer, and whether the user
 * marked it for review.
 */
public class MultiCorrectComparisonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final Exam exam;
    private final String[] correct;
    private final String[] users;
    /**
     * Holds "y" per question when it was marked; no other value adds the note.
     */
    private final String[] review;

    public MultiCorrectComparisonAdapter(Context context, Exam exam, String[] correct, String[] users, String[] review) {
        this.context = context;
        this.exam = exam;
        this.correct = correct;
        this.users = users;
        this.review = review;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // When ObjectUtil.notNull rejects the user's entry it prints "-". The English locale keeps
        // uppercasing the same on every device.
        String userAnswer = ObjectUtil.notNull(users[position]) ? users[position].toUpperCase(Locale.ENGLISH) : "-";
        String text = (position + 1) + ".  Correct: " + correct[position].toUpperCase(Locale.ENGLISH) + "   Yours: " + userAnswer;
        // Only a lowercase "y" counts, so "Y" or "n" leave the line bare.
        if ("y".equals(review[position])) {
            text += "   (marked for review)";
        }
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(text);
    }

    @Override
    public int getItemCount() {
        // Rows follow the exam, not the arrays, so each array needs at least getTotalQuestion()
        // entries.
        return exam.getTotalQuestion();
    }
}
