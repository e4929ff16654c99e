/*
 * Keeps one answer string and one review flag per question and paints each row from them, so a
 * recycled row always shows its own question. A bubble tap rewrites that question's answer through
 * toggle, reports it to the AnswerChangeListener and rebinds the row. A review tap flips the flag
 * and tells the listener. The row count comes from the exam's question total, fixed at
 * construction.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

import java.util.Arrays;

/**
 * The answer sheet of an exam: one row per question with the option bubbles a to d and a mark
 * for review. With singleChoice a tap picks one letter and a second tap clears it; otherwise each
 * tap toggles a letter and the answer holds the chosen letters in order ("ac").
 */
public class FourInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Letter i belongs to OPTION_IDS[i], and this order fixes the letter order inside a
     * multi-letter answer.
     */
    private static final String LETTERS = "abcde";
    private static final int[] OPTION_IDS = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e};

    private final Context context;
    private final AnswerChangeListener answerChangeListener;
    private final boolean singleChoice;
    private final int optionCount;
    /**
     * Starts as "" for every question rather than null, so contains and toggle work before the
     * first tap.
     */
    private final String[] answers;
    private final boolean[] reviews;

    public FourInputAdapter(Context context, Exam exam, AnswerChangeListener answerChangeListener, boolean singleChoice) {
        this(context, exam, answerChangeListener, singleChoice, 4);
    }

    /**
     * Package-private so FiveInputAdapter can pass 5. Options at index optionCount or higher are
     * hidden with GONE.
     */
    FourInputAdapter(Context context, Exam exam, AnswerChangeListener answerChangeListener, boolean singleChoice, int optionCount) {
        this.context = context;
        this.answerChangeListener = answerChangeListener;
        this.singleChoice = singleChoice;
        this.optionCount = optionCount;
        answers = new String[exam.getTotalQuestion()];
        Arrays.fill(answers, "");
        reviews = new boolean[exam.getTotalQuestion()];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mcq_item_question, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tv_question_no)).setText(String.valueOf(position + 1));
        for (int i = 0; i < OPTION_IDS.length; i++) {
            TextView option = row.findViewById(OPTION_IDS[i]);
            String letter = String.valueOf(LETTERS.charAt(i));
            option.setVisibility(i < optionCount ? View.VISIBLE : View.GONE);
            // A bubble is blue when its letter appears anywhere in the stored answer.
            option.setBackgroundResource(answers[position].contains(letter) ? R.drawable.blue_border_box : R.drawable.gray_border_box);
            option.setOnClickListener(v -> {
                // Reads the holder's position at tap time, not the bound position, so a recycled
                // row edits the question it now shows.
                int index = holder.getAdapterPosition();
                answers[index] = toggle(answers[index], letter);
                answerChangeListener.onAnswerChange(index, answers[index]);
                // Rebinding repaints this row's bubbles from the new answer.
                notifyItemChanged(index);
            });
        }
        TextView review = row.findViewById(R.id.tv_mark_review);
        review.setBackgroundResource(reviews[position] ? R.drawable.button_bg_box_yellow : R.drawable.gray_border_box);
        review.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            reviews[index] = !reviews[index];
            // The listener gets only the index, not the new flag, so it must keep its own toggle.
            answerChangeListener.markForReview(index);
            notifyItemChanged(index);
        });
    }

    /**
     * Tapping a chosen letter removes it: "ac" with "c" gives "a". In single choice a new letter
     * replaces the answer: "b" with "d" gives "d". Otherwise the result is rebuilt in LETTERS
     * order: "ad" with "b" gives "abd".
     */
    private String toggle(String answer, String letter) {
        if (answer.contains(letter)) {
            return answer.replace(letter, "");
        }
        if (singleChoice) {
            return letter;
        }
        StringBuilder chosen = new StringBuilder();
        for (char c : LETTERS.toCharArray()) {
            if (answer.indexOf(c) >= 0 || letter.charAt(0) == c) {
                chosen.append(c);
            }
        }
        return chosen.toString();
    }

    @Override
    public int getItemCount() {
        return answers.length;
    }
}
