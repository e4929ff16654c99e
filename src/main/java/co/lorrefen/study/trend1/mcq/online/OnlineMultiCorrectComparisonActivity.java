/*
 * Scores a multi-correct exam taken from the launching intent and lists a per-question comparison.
 * onCreate splits the correct answers, user answers and review marks into per-question arrays,
 * gives them to MultiCorrectComparisonAdapter, then runs calculateFinalResult, which writes
 * counts, marks, accuracy and percentage back onto the same Exam object. The analysis button
 * forwards the id and that updated exam to OnlineAnalysisActivity and finishes this screen.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectComparisonAdapter;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;

public class OnlineMultiCorrectComparisonActivity extends NoMenuActivity {

  Exam exam;

  int id;
  Button analysis;

  float accuracy = 0f, percentage = 0f;

  RecyclerView recyclerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFrameView(R.layout.mcq_activity_multi_correct_comparison);
    setTitle("Result Analysis");

    // The id arrives as a string; it is trimmed and parsed, so a non-numeric value throws
    // NumberFormatException. It is sent on as a string again.
    id = Integer.parseInt(getIntent().getStringExtra("id").trim());

    recyclerView = findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    exam = (Exam) getIntent().getSerializableExtra("exam");

    recyclerView.setAdapter(
        new MultiCorrectComparisonAdapter(
            this,
            exam,
            getArrayFromString(exam.getCorrectAnswers()),
            getArrayFromString(exam.getUsersAnswers()),
            getArrayFromString(exam.getMarkedForReview())));

    // Runs during onCreate, so the exam sent by the analysis button already carries these results.
    calculateFinalResult(
        getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));

    analysis = findViewById(R.id.tv_analysis);
    analysis
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Intent intent = new Intent(OnlineMultiCorrectComparisonActivity.this, OnlineAnalysisActivity.class);
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("exam", exam);
                startActivity(intent);
                finish();
              }
            });
  }

  /**
   * Scoring per question: exact match ignoring case adds mfc; a user answer longer than the
   * correct one subtracts mfw; otherwise both are passed through ArrayUtils.sortedString and
   * compared as characters. With correct "abc", "ac" earns mfc / 2 as partial, while "ad"
   * subtracts mfw because d is absent. Equal lengths with any differing position also subtract
   * mfw.
   */
  public void calculateFinalResult(
      String correctAnswers[], String usersAnswers[])
  {
    float mfc = exam.getMFC();
    float mfw = exam.getMFW();

    float mark_obtained = 0f;
    int correctAnswersCount = 0;
    int wrongAnswersCount = 0;
    int partialAnswersCount = 0;

    for (int i = 0; i < exam.getTotalQuestion(); i++)
    {
      String currentAnswers = usersAnswers[i];
      // Empty and missing answers are skipped
      if (currentAnswers == null || currentAnswers.toCharArray().length == 0) {
        continue;
      }
      if (correctAnswers[i].equalsIgnoreCase(usersAnswers[i])) {
        mark_obtained += mfc;
        correctAnswersCount++;
        continue;
      } else if (usersAnswers[i] == null || correctAnswers[i].toCharArray().length >= usersAnswers[i].toCharArray().length)
      {
        boolean partialAnswer = false;

        char[] correctAnswerArray = new char[]{};
        char[] currentAnswerArray = new char[]{};

        if(usersAnswers[i] != null && correctAnswers[i] != null) {
          correctAnswerArray = ArrayUtils.sortedString(correctAnswers[i]).toCharArray();
          currentAnswerArray = ArrayUtils.sortedString(usersAnswers[i]).toCharArray();
        }

        if(correctAnswerArray.length != currentAnswerArray.length) {
          for (int c = 0; c < currentAnswerArray.length; c++) {
            boolean missing = true;
            for(int j = 0; j < correctAnswerArray.length; j++) {
              if(correctAnswerArray[j] == currentAnswerArray[c]) {
                missing = false;
                break;
              }
            }
            if(missing == true) {
              partialAnswer = missing;
              break;
            }
          }
        } else {
          for(int j = 0; j < currentAnswerArray.length; j++) {
            if(correctAnswerArray[j] != currentAnswerArray[j]) {
              partialAnswer = true;
            }
          }
        }

        if(partialAnswer == true) {
          mark_obtained -= mfw;
        } else {
          mark_obtained += mfc / 2;
          partialAnswersCount++;
          continue;
        }
      } else {
        mark_obtained -= mfw;
      }

      // Counts every attempted answer that is neither an exact match nor partial.
      wrongAnswersCount++;
    }

    // For example, 3 correct, 2 partial and 4 wrong give (300 + 100) / 9 ≈ 44.44. With
    // nothing attempted it is 0.
    accuracy = correctAnswersCount + wrongAnswersCount + partialAnswersCount == 0 ? 0 : ((correctAnswersCount * 100f) + (partialAnswersCount * 50f)) / (correctAnswersCount + wrongAnswersCount +partialAnswersCount);
    // With 10 questions, MFC 4 and 18 marks this gives 45. A zero question count or MFC makes the
    // float division yield NaN or infinity.
    percentage = ((mark_obtained * 100f) / (exam.getTotalQuestion() * exam.getMFC()));

    exam.setCorrect(correctAnswersCount);
    exam.setWrong(wrongAnswersCount);
    exam.setMarksObtained(mark_obtained);
    exam.setAccuracy(accuracy);
    exam.setPercentage(percentage);
    exam.setPartiallyCorrect(partialAnswersCount);

    updateExam();
  }

  /**
   * A limit of -1 keeps trailing empty strings, so "a,,b," gives four entries. A shorter array is
   * padded with "" up to the question count: with 4 questions, "a,b" gives a, b, "", "". More
   * entries than questions throws ArrayIndexOutOfBoundsException.
   */
  public String[] getArrayFromString(String answers) {

    String[] tempArr = answers.split(",", -1);
    if (tempArr.length == exam.getTotalQuestion()) {
      return tempArr;
    } else {
      String[] finalArr = new String[exam.getTotalQuestion()];
      int i = 0;
      for (i = 0; i < tempArr.length; i++) {
        finalArr[i] = tempArr[i];
      }
      for (; i < finalArr.length; i++) {
        finalArr[i] = "";
      }
      return finalArr;
    }
  }

  private void updateExam() {

  }
}
