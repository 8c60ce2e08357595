/*
 * Shows a grid of twelve labelled icons and answers a tap with a short toast that names the tapped
 * entry. The two arrays are paired by index and passed to CustomGrid, and the click position
 * indexes back into titles, so both arrays must keep the same length and order.
 */
package br.com.prilafen.tdjakes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.adapter.CustomGrid;

public class GridFragment extends Fragment {
    /**
     * Entry n of titles labels the icon at entry n of icons, so adding, removing or reordering in
     * one array must be mirrored in the other.
     */
    String[] titles = {"Bible", "Replay", "Itinerary", "Podcasts",
            "Twitter", "Vimeo", "WordPress", "Youtube",
            "Stumbleupon","SoundCloud","Reddit","Blogger"};


    int[] icons = {R.drawable.ic_local_library_white_24dp, R.drawable.ic_play_arrow_white_24dp, R.drawable.ic_today_white_24dp, R.drawable.ic_cast_white_24dp, R.drawable.common_full_open_on_phone,
            R.drawable.common_full_open_on_phone, R.drawable.common_full_open_on_phone, R.drawable.common_full_open_on_phone, R.drawable.common_full_open_on_phone,
            R.drawable.common_full_open_on_phone, R.drawable.common_full_open_on_phone, R.drawable.common_full_open_on_phone};
    GridView gridView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests an options menu; onOptionsItemSelected below then reports every selected item
        // as handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.main_fragment, container, false);

        CustomGrid adapter = new CustomGrid(getActivity(), titles, icons);
        gridView = view.findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is used directly as an index into titles.
                Toast.makeText(getActivity(), "You Clicked at " + titles[+position], Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks every item as consumed, so the event is not passed on to other
        // handlers such as the hosting activity.
        return true;
    }


}
