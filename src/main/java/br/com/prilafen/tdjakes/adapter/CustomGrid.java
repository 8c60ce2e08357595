/*
 * Feeds an AdapterView grid from two parallel arrays, where entry i of titles goes with entry i of
 * icons. Tiles are inflated from a layout chosen at construction. A tile is reused when the grid
 * passes one back and is refilled on every getView.
 */
package br.com.prilafen.tdjakes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.prilafen.nivlive.R;

/** Grid tiles of a title over an icon. */
public class CustomGrid extends BaseAdapter {
    private final Context context;
    private final String[] titles;
    private final int[] icons;
    private final int layout;

    public CustomGrid(Context context, String[] titles, int[] icons) {
        this(context, titles, icons, R.layout.grid_single);
    }

    CustomGrid(Context context, String[] titles, int[] icons, int layout) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so icons must be at least as long or getView throws
        // for the last tiles.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) tile.findViewById(R.id.grid_text)).setText(titles[position]);
        ((ImageView) tile.findViewById(R.id.grid_image)).setImageResource(icons[position]);
        return tile;
    }
}
