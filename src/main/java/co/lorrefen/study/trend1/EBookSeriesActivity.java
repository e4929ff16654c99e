/*
 * Menu screen offering three eBook routes. Free PDFs open FreePdfActivity, while "my" and "all"
 * both open EBookListActivity with a fetchType of "myEBook" or "allEBook" and a matching title
 * label. Each button starts its screen only while Util.isInternetConnected reports a connection.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import co.lorrefen.study.trend1.util.Util;

public class EBookSeriesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook_series);
        setTitle("eBook Series");
        showBackButton();

        RelativeLayout freeEBookSeriesButton = findViewById(R.id.freeEBookSeriesButton);
        RelativeLayout myEBookSeriesButton = findViewById(R.id.myEBookSeriesButton);
        RelativeLayout allEBookSeriesButton = findViewById(R.id.allEBookSeriesButton);

        freeEBookSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, FreePdfActivity.class);
                // With no connection, the click starts nothing from here.
                if (Util.isInternetConnected(context)) {
                    startActivity(i);
                }
            }
        });

        myEBookSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EBookSeriesActivity.this, EBookListActivity.class);
                // EBookListActivity requires these extras: it reads getExtras() without a null
                // check and picks its request from fetchType.
                i.putExtra("fetchType", "myEBook");
                i.putExtra("label", "My eBook");
                if (Util.isInternetConnected(context)) {
                    startActivity(i);
                }
            }
        });

        allEBookSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EBookSeriesActivity.this, EBookListActivity.class);
                // Any fetchType other than "myEBook" makes EBookListActivity load all courses.
                i.putExtra("fetchType", "allEBook");
                i.putExtra("label", "All eBook");
                if (Util.isInternetConnected(context)) {
                    startActivity(i);
                }
            }
        });
    }
}
