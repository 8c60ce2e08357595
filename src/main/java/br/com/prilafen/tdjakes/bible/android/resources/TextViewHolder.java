/*
 * Holds the TextView with id text from the inflated row, which TextListAdapter fills with the item
 * string, size, colours and click handling.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;

public class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public TextViewHolder(View view) {
        super(view);
        textView = view.findViewById(R.id.text);
    }
}
