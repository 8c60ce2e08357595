/*
 * Hosts the Bible screens in one container. HomeFragment is added once as the base. Search,
 * bookmarks and the plan are stacked over it with a slide-in animation and a back-stack entry, so
 * Back returns to home, while settings open as a separate activity. The host's menu items are
 * merged into whatever menu HomeFragment builds.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.bibleoffline.bookmark.BookmarkFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.plan.PlanFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.search.SearchFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.settings.SettingsActivity;

/**
 * The Bible's host: the toolbar as action bar and the container that HomeFragment and the other
 * screens are put in. The extras "livrow", "capw", "verw" and "classw" are left for HomeFragment,
 * except "classw=plano", which opens the reading plan.
 */
public class YourAppMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_app_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // On recreation the fragment manager restores its fragments itself, so adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment(), "maintag").commit();
            if ("plano".equals(getIntent().getStringExtra("classw"))) {
                // Commit is deferred, so HomeFragment starts only after this method returns, and
                // by then the plan request is gone from the intent.
                getIntent().removeExtra("classw");
                open(new PlanFragment());
            }
        }
    }

    private void open(Fragment fragment) {
        // add rather than replace keeps HomeFragment alive underneath, and the back-stack entry
        // makes Back remove the added screen.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    // HomeFragment rebuilds the menu in its own onCreateOptionsMenu, so the host's items are added
    // when the menu is prepared.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is prepared each time it is shown or invalidated, so this check keeps the
        // host's items from being inflated twice.
        if (menu.findItem(R.id.action_settings) == null) {
            getMenuInflater().inflate(R.menu.menu_your_app_main, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search_bible) {
            open(new SearchFragment());
        } else if (id == R.id.action_bookmarks) {
            open(new BookmarkFragment());
        } else if (id == R.id.action_plan) {
            open(new PlanFragment());
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        // true marks the item as consumed.
        return true;
    }
}
