/*
 * Base for screens with a header menu. Subclasses set their layout, title and back button in
 * onCreate. They may also register a search callback, which rebuilds the options menu so that a
 * search field is added first. onCreateOptionsMenu builds the items on each call, and
 * onOptionsItemSelected maps their ids, plus the Up arrow, to profile, the online exam list and
 * logout. The callback field is the only state, and enableSearchView and menu creation share it.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.mcq.online.OnlineExamListActivity;
import co.lorrefen.study.trend1.util.AppManager;

/**
 * Screen shell with a header: the title, an optional back button and search box, the user's
 * stream name, and the menu that opens the profile and the online MCQ exams and logs out.
 */
public class MenuActivity extends BasePaymentActivity {
    /**
     * Ids start at Menu.FIRST and step by one, so the four items never clash; the switch below
     * matches these exact values.
     */
    public static final int MENU_SEARCH = Menu.FIRST;
    public static final int MENU_PROFILE = Menu.FIRST + 1;
    public static final int MENU_ONLINE_MCQ = Menu.FIRST + 2;
    public static final int MENU_LOGOUT = Menu.FIRST + 3;

    /**
     * Null until enableSearchView runs; while it is null, no search item is added to the menu.
     */
    private HeaderSearchCallback headerSearchCallback;

    public void setFrameView(int layout) {
        setContentView(layout);
    }

    public void showBackButton() {
        // The Up arrow shown here arrives in onOptionsItemSelected as android.R.id.home, which is
        // mapped to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the search box; headerSearchCallback gets the text each time it changes.
     */
    public void enableSearchView(HeaderSearchCallback headerSearchCallback) {
        this.headerSearchCallback = headerSearchCallback;
        // Invalidating makes onCreateOptionsMenu run again, and that is when the search field is
        // built around this callback.
        invalidateOptionsMenu();
    }

    /**
     * Shows the stream name that the last stream check stored.
     */
    public void setStreamName() {
        getSupportActionBar().setSubtitle(AppManager.getInstance(this).getStreamName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (headerSearchCallback != null) {
            SearchView searchView = new SearchView(this);
            searchView.setQueryHint("Search");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering happens on each change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Runs for every change, so an empty string reaches the callback when the
                    // field is cleared.
                    headerSearchCallback.onTextChanged(newText);
                    return true;
                }
            });
            // SHOW_AS_ACTION_ALWAYS keeps the search field in the bar rather than in the overflow
            // menu.
            menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, "Search").setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(Menu.NONE, MENU_PROFILE, Menu.NONE, "Profile");
        menu.add(Menu.NONE, MENU_ONLINE_MCQ, Menu.NONE, "Online MCQ");
        menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, "Logout");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case MENU_PROFILE:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case MENU_ONLINE_MCQ:
                startActivity(new Intent(this, OnlineExamListActivity.class));
                return true;
            case MENU_LOGOUT:
                // Only the login flag is cleared before leaving.
                AppManager.getInstance(this).setLoginStatus(false);
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so Back from the login screen cannot
                // return to a screen that needs a signed-in user.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
        }
        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
