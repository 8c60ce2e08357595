/*
 * Shows a sermon plan as swipeable day tabs. onCreate reads the title, plan key, pastor and day
 * count from the intent extras, then setupTabs builds one SermonDayFragment per day and binds the
 * tab strip to the pager.
 */
package br.com.prilafen.tdjakes.ui.sermon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.prilafen.nivlive.R;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

public class SermonDetailActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    ProgressBar progressBar;
    /**
     * Position of the last selected tab, updated by the listener in setupTabs.
     */
    int currentTab;
    String title;
    String key;
    String pastor;
    int dayCount;

    private void setupTabs() {
        viewPager = findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabanim_tabs);
        // Runs after setupViewPager, so the tabs take their labels from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sermon_detail);
        progressBar = findViewById(R.id.progressBart);
        progressBar.setVisibility(View.VISIBLE);
        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt yields 0 when the extra is absent. With no extras at all, dayCount also stays
            // 0, which leaves the pager empty and the progress bar visible.
            dayCount = extras.getInt("dias");
            title = String.valueOf(extras.getCharSequence("br.com.example.tdjakes.MESSAGE"));
            key = extras.getString("key");
            pastor = extras.getString("pastor");
            setTitle(title);
        }
        setupTabs();
    }

    private void setupViewPager(ViewPager viewPager) {
        DayPagerAdapter adapter = new DayPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        String dayID;
        String dayName;
        if (dayCount > 0) {
            // Days count from 1: for dayCount 3 the fragments read the children dia01, dia02 and
            // dia03, and the tabs show Day 01 to Day 03; %02d pads each number to two digits.
            for (int i = 1; i <= dayCount; i++) {
                dayID = String.format(Locale.ENGLISH, "%02d", i);
                dayName = String.format(Locale.ENGLISH,"dia" + "%02d", i);
                adapter.addFragment(SermonDayFragment.newInstance(key, dayName, pastor), String.format(Locale.ENGLISH,"Day %02d", i));
            }
            adapter.notifyDataSetChanged();
            try {
                viewPager.setCurrentItem(0);
                // The progress bar is hidden only on this path, once the pages exist.
                progressBar.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
    }
}
