/*
 * Shows a list of strings in RecyclerView rows with white 20sp text and reports taps to an
 * ItemClickListener with the bound position. The background depends on highlightMode and on
 * whether the row is among the first 39.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;

import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextViewHolder> {

    private List<String> items;
    private ItemClickListener clickListener;
    private Integer highlightMode;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public TextListAdapter(List<String> data, Integer highlightMode, ItemClickListener listener) {
        this.items = data;
        // Stored boxed and compared with 1 through unboxing, so it must not be null.
        this.highlightMode = highlightMode;
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override public void onBindViewHolder(TextViewHolder holder, final int position) {
        String text = items.get(position);
        holder.textView.setText(text);
        // text size
        holder.textView.setTextSize(20);
        // colors
        if (highlightMode == 1) {
            holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(), R.color.white));
            // Positions 0 to 38 take one background and position 39 onward the other; e.g. the
            // 40th row, at position 39, takes this first branch.
            if (position>=39){
                holder.textView.setBackgroundResource(R.color.fundo_audio_trans);
            }else{
                holder.textView.setBackgroundResource(R.color.fundo_audio_transer);
            }
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(), R.color.white));
            if (position>=39){
                // Outside mode 1 the backgrounds come from the theme's primary colours, dark for
                // position 39 onward.
                holder.textView.setBackgroundColor(BibleUtils.getThemeColor(holder.textView.getContext(), R.attr.colorPrimaryDark));
            }else{
                holder.textView.setBackgroundColor(BibleUtils.getThemeColor(holder.textView.getContext(), R.attr.colorPrimary));
            }
        }

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time; a new listener replaces it on every bind.
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item, parent, false);
        return new TextViewHolder(view);
    }
}
