/*
 * Feeds a spinner with MarkerItem rows, each a button showing the item's background resource
 * beside its text; the closed spinner and its drop-down list use the same row.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.prilafen.nivlive.R;

import java.util.ArrayList;

public class MarkerSpinnerAdapter extends ArrayAdapter<MarkerItem> {

    ArrayList<MarkerItem> items;
    LayoutInflater inflater;
    int itemLayoutRes;

    public MarkerSpinnerAdapter(Activity activity, int itemLayoutRes,
                        int textViewResourceId, ArrayList<MarkerItem> items) {
        // The base class receives textViewResourceId, but both views are built in getView from
        // itemLayoutRes instead.
        super(activity, textViewResourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, without reusing convertView.
        View spinnerRow = inflater.inflate(itemLayoutRes , parent, false);

        Button bookmarkBtn = spinnerRow.findViewById(R.id.bmarker);
        // The Integer is unboxed here, so an item with a null resource throws a
        // NullPointerException.
        bookmarkBtn.setBackgroundResource(items.get(position).getBackgroundRes());
        TextView txt = spinnerRow.findViewById(R.id.txt);
        txt.setText(items.get(position).getText());

        return spinnerRow;
    }
}
