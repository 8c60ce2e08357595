/*
 * Shows rows with a title, an optional image and a progress bar, all taken from BookItem fields,
 * and reports taps to an OnProgressItemClickListener. Each bind gives the ProgressViewHolder a new
 * listener that forwards short and long clicks alike with the holder's position at click time; the
 * selection array sets each row's activated state.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;

import java.util.List;

public class ProgressListAdapter extends RecyclerView.Adapter<ProgressListAdapter.ProgressViewHolder> {

    private OnProgressItemClickListener clickListener;
    public List<BookItem> items;
    public SparseBooleanArray selection;

    public interface OnProgressItemClickListener {
        void onProgressItemClick(View view, int position);
    }

    public ProgressListAdapter(List<BookItem> modelData, OnProgressItemClickListener listener) {
        // Null is rejected up front; the list is kept by reference, so edits to it show once the
        // adapter is notified.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        clickListener = listener;
        items = modelData;
        selection = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, final int position) {
        BookItem item = items.get(position);
        holder.nameView.setText(String.valueOf(item.title));
        // imageVisibility and progressVisibility go straight to setVisibility, so they must hold
        // View.VISIBLE, INVISIBLE or GONE; a BookItem left at the default 0 is visible.
        holder.imageView.setVisibility(item.imageVisibility);
        holder.imageView.setImageDrawable(item.image);
        holder.progressBar.setProgress(item.progress);
        holder.progressBar.setVisibility(item.progressVisibility);
        holder.itemView.setActivated(selection.get(position, false));
        // Set anew on each bind because holders are recycled; the isLongClick flag is not passed
        // on.
        holder.setListener(new ProgressViewHolder.OnProgressItemLongClickListener() {
            @Override
            public void onProgressItemLongClick(View view, int position, boolean isLongClick) {
                clickListener.onProgressItemClick(view, position);
            }
        });
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_niv_01, parent, false);
        return new ProgressViewHolder(view);
    }

    public final static class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public ImageView imageView;
        public ProgressBar progressBar;
        private OnProgressItemLongClickListener listener;

        public ProgressViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txt_name);
            imageView = view.findViewById(R.id.img_name);
            progressBar = view.findViewById(R.id.progressBar_name);
            // Both click kinds go to the listener set at bind, so a holder must be bound before it
            // can be tapped.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onProgressItemLongClick(v, getPosition(), false);
        }

        public void setListener(OnProgressItemLongClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onProgressItemLongClick(v, getPosition(), true);
            // Returning true consumes the long press so it does not also fire onClick.
            return true;
        }

        public interface OnProgressItemLongClickListener {
            public void onProgressItemLongClick(View v, int position, boolean isLongClick);
        }
    }
}
