/*
 * Builds an HTML result report for the Exam passed in the launching intent: a summary of counts,
 * marks, accuracy, percentage and an hh:mm:ss duration, followed by an OMR-style grid whose option
 * bubbles are colored by comparing the user's answers with the correct ones. onCreate renders the
 * report into the on-screen WebView. The save button renders the same HTML into a fresh off-screen
 * WebView, whose onPageFinished callback hands it to the Android print framework through
 * createWebPrintJob. getHtmlArray and omrIndividualItem build the grid rows from comma-separated
 * answer strings that getArrayFromString splits into one entry per question.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;

import java.text.DecimalFormat;

public class OnlineGenerateReportActivity extends NoMenuActivity {
  private static final String TAG = "GenerateActivity";
  private Exam exam;
  /**
   * Starts as the layout's view, but doWebViewPrint with generating true reassigns it to the
   * off-screen print view, so any later non-generating load goes to that view instead.
   */
  private WebView mWebView;
  private Intent intent;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFrameView(R.layout.mcq_activity_generate_report);
    setTitle("Report");

    mWebView = findViewById(R.id.webView);

    intent = getIntent();
    // getSerializableExtra returns null when the extra is absent, and every method below
    // dereferences exam, so the launching intent must carry it.
    exam = (Exam) getIntent().getSerializableExtra("exam");

    // Passing false only loads the HTML into the visible view; that view gets no client from this
    // code, so no print job starts.
    doWebViewPrint(
        exam.getTitle(),
        exam.getTotalQuestion(),
        exam.getCorrect(),
        exam.getPartiallyCorrect(),
        exam.getWrong(),
        exam.getMarksObtained(),
        exam.getAccuracy(),
        exam.getPercentage(),
        exam.getDuration(),
        false);

    findViewById(R.id.saveAsPDFButton)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                saveReport();
              }
            });
  }

  public void saveReport() {
    doWebViewPrint(
        exam.getTitle(),
        exam.getTotalQuestion(),
        exam.getCorrect(),
        exam.getPartiallyCorrect(),
        exam.getWrong(),
        exam.getMarksObtained(),
        exam.getAccuracy(),
        exam.getPercentage(),
        exam.getDuration(),
        true);
  }

  private void doWebViewPrint(
      String examTitle,
      int totalQuestion,
      int totalCorrect,
      int totalPartiallyCorrect,
      int totalWrong,
      float marksObtained,
      float accuracy,
      float percentage,
      int duration,
      boolean generating) {
    // Default grouping and at most two decimals: 44.4444 prints as "44.44" and 50.0 as "50".
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(2);

    // Create a WebView object specifically for printing
    WebView webView = new WebView(this);
    // The client belongs only to this new view, so printing happens only when this view loads,
    // which is the generating branch.
    webView.setWebViewClient(
        new WebViewClient() {

          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            createWebPrintJob(view);
          }
        });

    // Whatever the three counts do not cover: 10 questions with 5 correct, 1 partial and 2 wrong
    // leave 2.
    int totalUnAttempted = totalQuestion - totalCorrect - totalPartiallyCorrect - totalWrong;

    // duration is in seconds: 3725 gives 1 hour, 125 left, 2 minutes and 5 seconds, so "01:02:05";
    // 100 hours or more print with three digits.
    int hours = duration / 3600;
    int rem = duration - hours * 3600;
    int mins = rem / 60;
    int secs = rem - mins * 60;
    String totalDuration =
        (hours < 10 ? "0" + hours : String.valueOf(hours))
            + ":"
            + (mins < 10 ? "0" + mins : String.valueOf(mins))
            + ":"
            + (secs < 10 ? "0" + secs : String.valueOf(secs));

    // Split the questions over three OMR columns
    int[] questionSegregated = new int[3];
    // totalQuestion / 3 is already integer division, so Math.floor changes nothing. 11 questions
    // split 4,4,3; 10 split 4,3,3; 9 split 3,3,3; a negative count leaves all three at zero.
    int remainder = totalQuestion % 3;
    if (remainder == 2) {
      int eachCircle = (int) Math.floor(totalQuestion / 3) + 1;
      questionSegregated[0] = eachCircle;
      questionSegregated[1] = eachCircle;
      questionSegregated[2] = eachCircle - 1;
    } else if (remainder == 1) {
      questionSegregated[0] = (int) Math.floor(totalQuestion / 3) + 1;
      questionSegregated[1] = questionSegregated[0] - 1;
      questionSegregated[2] = questionSegregated[0] - 1;
    } else if (remainder == 0) {
      int eachCircle = totalQuestion / 3;
      questionSegregated[0] = eachCircle;
      questionSegregated[1] = eachCircle;
      questionSegregated[2] = eachCircle;
    }

    // Only the title and description are HTML-escaped; String.valueOf turns a null description
    // into "null". Total marks is MFC times the question count. The three column ranges are
    // inclusive and zero-based, so 11 questions give 0–3, 4–7 and 8–10.
    String html =
        "<html><body style='padding: 6px; box-sizing: border-box;"
            + "'><div style='height: 8px;'></div><p style='color: black: margin-top: 4px; "
            + "font-size: 16px; text-align: center;'><b>"
            + TextUtils.htmlEncode(examTitle.toUpperCase())
            + "</b></p>"
            + "<p style='color: black: margin-top: 4px; text-align: center;'>"
            + TextUtils.htmlEncode(String.valueOf(this.exam.getDesc()))
            + "</p>"
            + "<hr><div style='display: flex; justify-content: space-around'>"
            + "<div style=''><p style='color: black;'>Questions: </p>"
            + "<p style='color: black;'>Correct: </p><p style='color: black;'>Partially Correct: </p>"
            + "<p style='color: black;'>Wrong: </p><p style='color: black;'>Not Attempted: </p>"
            + "<p style='color: black;'>Mark for Correct: </p></div>"
            + "<div style=''><p style='color: black;'>"
            + totalQuestion
            + "</p><p style='color: black;'>"
            + totalCorrect
            + "</p>"
            + "<p style='color: black;'>"
            + totalPartiallyCorrect
            + "</p><p style='color: black;'>"
            + totalWrong
            + "</p>"
            + "<p style='color: black;'>"
            + totalUnAttempted
            + "</p><p style='color: black;'>"
            + this.exam.getMFC()
            + "</p></div>"
            + "<div style=''><p style='color: black;'>Marks: </p><p style='color: black;'>"
            + "Total Marks: </p><p style='color: black;'>Accuracy: </p><p style='color: black;'>"
            + "Percentage: </p><p style='color: black;'>Duration: </p>"
            + "<p style='color: black;'>Mark for Wrong: </p></div>"
            + "<div style=''><p style='color: black;'>"
            + df.format(marksObtained)
            + "</p><p style='color: black;'>"
            + this.exam.getMFC() * totalQuestion
            + "</p>"
            + "<p style='color: black;'>"
            + df.format(accuracy)
            + "</p><p style='color: black;'>"
            + df.format(percentage)
            + "</p>"
            + "<p style='color: black;'>"
            + totalDuration
            + "</p><p style='color: black;'>"
            + this.exam.getMFW()
            + "</p></div></div>"
            + "<div style='position: relative'><p style='position: absolute; top: -14px; "
            + "width: 100%; color: grey; text-align: center; font-size: 10px;"
            + "'><span style=' background: white; padding: 8px;'>OMR - Dynamic OMR Sheet"
            + "</span></p><hr>"
            + "<div style='display: flex'>"
            + "<div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>"
            + getHtmlArray(this.exam, 0, questionSegregated[0] - 1)
            + "</div>"
            + "<div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>"
            + getHtmlArray(
                this.exam,
                questionSegregated[0],
                questionSegregated[1] + questionSegregated[0] - 1)
            + "</div>"
            + "<div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>"
            + getHtmlArray(
                this.exam,
                questionSegregated[0] + questionSegregated[1],
                questionSegregated[2] + questionSegregated[0] + questionSegregated[1] - 1)
            + "</div></div><p style='position: absolute; bottom: -14px; "
            + "width: 100%; color: grey; text-align: center; font-size: 10px;'><span "
            + "style=' background: white; padding: 8px;'>"
            + getResources().getString(R.string.app_name)
            + "</span></p><hr></div>"
            + "<p>How to cross check answers?</p>"
            + "<ul>"
            + "<li>Serial Number with <span style='color: red'>red</span> color is marked for review</li>"
            + "<li>Options with <span style='color: green'>green</span> color is correct chosen option</li>"
            + "<li>Options with <span style='color: red'>red</span> color is incorrect chosen option</li>"
            + "<li>Options with <span style='color: grey'>grey</span> color is correct option but not chosen</li>"
            + "</ul>"
            + "<br><p style='text-align: center;'> © Copyright 2024"
            + " <a style='text-decoration: none;' href='https://play.google.com/store/apps/details?id="
            + getPackageName()
            + "'>"
            + getResources().getString(R.string.app_name)
            + "</a>"
            + " | All rights reserved</p>"
            + "<br>"
            + "<br>"
            + "<br>"
            + "<br>"
            + "</body></html>";

    // The fresh view fires onPageFinished after loading, which starts the print job whose dialog
    // can save the page as a PDF.
    if (generating) {
      // Load your data into the webview
      webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
      // Held until the page has loaded and the print job has its adapter.
      mWebView = webView;
    } else {
      mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
  }

  /**
   * Renders rows for the inclusive, zero-based range from..to, numbering each row i + 1; a range
   * with to below from yields an empty string. All three answer arrays are split again on every
   * call, and each markedForReview entry in the range must be non-null.
   */
  public String getHtmlArray(Exam exam, int from, int to) {
    String html = "";
    String[] users = getArrayFromString(exam.getUsersAnswers());
    String[] correct = getArrayFromString(exam.getCorrectAnswers());
    int options = exam.getOptions();
    String[] markedForReview = getArrayFromString(exam.getMarkedForReview());

    for (int i = from; i <= to; i++) {
      // An entry without "n" is passed as marked, which colors the question number red.
      html +=
          omrIndividualItem(
              i + 1, options, users[i], correct[i], markedForReview[i].contains("n") == false);
    }
    return html;
  }

  /**
   * Builds one grid row. For each of options a to d, plus e when options is 5, a bubble is green
   * if chosen and correct, red if chosen but not correct, grey if correct but not chosen, and
   * plain otherwise. Letters are matched with contains, so users "ab" against correct "ac" gives a
   * green, b red, c grey and d plain. A null users value counts as nothing chosen, but correct
   * must be non-null.
   */
  private String omrIndividualItem(
      int questionNumber, int options, String users, String correct, boolean markedForReview) {
    String individualContent = null;
    if (markedForReview == false) {
      individualContent =
          "<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'"
              + "><span style='width: 24px'>"
              + questionNumber
              + ". </span>";
    } else {
      individualContent =
          "<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'"
              + "><span style='color: red; width: 24px'>"
              + questionNumber
              + ". </span>";
    }

    if (users != null && new String(users).contains("a")) {
      if (new String(correct).contains("a")) {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: green; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>①</span>";
      } else {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: red; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>①</span>";
      }
    } else if (new String(correct).contains("a")) {
      individualContent +=
          "<span style='height: 19px; width: 19px; background: grey; color: white; "
              + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>①</span>";
    } else {
      individualContent += "<span style='height: 19px; width: 19px;'>①</span>";
    }

    if (users != null && new String(users).contains("b")) {
      if (new String(correct).contains("b")) {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: green; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>②</span>";
      } else {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: red; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>②</span>";
      }
    } else if (new String(correct).contains("b")) {
      individualContent +=
          "<span style='height: 19px; width: 19px; background: grey; color: white; "
              + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>②</span>";
    } else {
      individualContent += "<span style='height: 19px; width: 19px;'>②</span>";
    }

    if (users != null && new String(users).contains("c")) {
      if (new String(correct).contains("c")) {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: green; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>③</span>";
      } else {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: red; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>③</span>";
      }
    } else if (new String(correct).contains("c")) {
      individualContent +=
          "<span style='height: 19px; width: 19px; background: grey; color: white; "
              + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>③</span>";
    } else {
      individualContent += "<span style='height: 19px; width: 19px;'>③</span>";
    }

    if (users != null && new String(users).contains("d")) {
      if (new String(correct).contains("d")) {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: green; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>④</span>";
      } else {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: red; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>④</span>";
      }
    } else if (new String(correct).contains("d")) {
      individualContent +=
          "<span style='height: 19px; width: 19px; background: grey; color: white; "
              + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>④</span>";
    } else {
      individualContent += "<span style='height: 19px; width: 19px;'>④</span>";
    }

    // Only an options value of exactly 5 adds the fifth bubble; any other value shows four.
    if (options == 5) {
      if (users != null && new String(users).contains("e")) {
        if (new String(correct).contains("e")) {
          individualContent +=
              "<span style='height: 19px; width: 19px; background: green; color: white; "
                  + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>⑤</span>";
        } else {
          individualContent +=
              "<span style='height: 19px; width: 19px; background: red; color: white; "
                  + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>⑤</span>";
        }
      } else if (new String(correct).contains("e")) {
        individualContent +=
            "<span style='height: 19px; width: 19px; background: grey; color: white; "
                + "border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>⑤</span>";
      } else {
        individualContent += "<span style='height: 19px; width: 19px;'>⑤</span>";
      }
    }

    individualContent += "</div>";
    return individualContent;
  }

  /**
   * A limit of 0 drops trailing empty strings, so "a,b,," splits into two entries. A result of
   * exactly totalQuestion entries is returned unchanged. Otherwise the entries are copied into an
   * array of totalQuestion slots, only the next slot is set to "", and later slots stay null: with
   * 5 questions, "a,b" gives a, b, "", null, null. Input with more entries than questions throws
   * ArrayIndexOutOfBoundsException.
   */
  public String[] getArrayFromString(String answers) {
    String[] tempArr = answers.split(",", 0);
    if (tempArr.length == exam.getTotalQuestion()) {
      return tempArr;
    }
    String[] finalArr = new String[exam.getTotalQuestion()];
    int i = 0;
    for (i = 0; i < tempArr.length; i++) {
      finalArr[i] = tempArr[i];
    }
    finalArr[i] = "";
    return finalArr;
  }

  /**
   * Must receive a view whose page has finished loading, which is why onPageFinished calls it. The
   * job name is the title with spaces turned into underscores, so "Unit Test 2" becomes
   * "Unit_Test_2". Attributes with nothing set leave page choices to the print dialog.
   */
  public void createWebPrintJob(WebView webView) {
    // Get a PrintManager instance
    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

    String jobName = exam.getTitle().replace(" ", "_");

    // Get a print adapter instance
    PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

    // Create a print job with name and adapter instance
    PrintAttributes attributes = new PrintAttributes.Builder().build();
    printManager.print(jobName, printAdapter, attributes);
  }
}
