/*
 * Shows a string array in the platform select_dialog_item row, putting the drawable resource at
 * the same index at the start of each row's text with a gap of 12 dp.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String> {
  private List<Integer> icons;

  public IconArrayAdapter(Context context, String[] strings, Integer[] icons) {
    super(context, android.R.layout.select_dialog_item, strings);
    // Icons are matched to strings by position, so the icon array needs at least as many entries
    // as the string array, or getView throws for the extra rows.
    this.icons = Arrays.asList(icons);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View itemView = super.getView(position, convertView, parent);
    TextView textView = itemView.findViewById(android.R.id.text1);

    // From API 17 the relative variant puts the icon at the start edge, which is the right side in
    // right-to-left layouts; older versions always use the left side.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icons.get(position), 0, 0, 0);
    else
      textView.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
    // Converts 12 dp to pixels for the screen density, e.g. 24 px at density 2.
    int dp3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
    textView.setCompoundDrawablePadding(dp3);

    return itemView;
  }
}
