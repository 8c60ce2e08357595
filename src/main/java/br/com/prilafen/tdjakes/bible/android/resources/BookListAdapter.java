/*
 * Shows book rows in a RecyclerView, each with a title, badge drawable, description and subtitle,
 * and reports taps to an OnBookClickListener. On every bind the holder gets a new listener that
 * forwards both short and long clicks with the holder's position. Row colours follow the "modo"
 * value in the "Options" preferences, read when each holder is created.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

    private OnBookClickListener clickListener;
    public List<BookItem> books;
    /**
     * Positions mapped to true are drawn activated on bind; callers change it directly and must
     * notify the adapter for the change to show.
     */
    public SparseBooleanArray selection;

    public interface OnBookClickListener {
        void onBookClick(View view, int position);
    }

    public BookListAdapter(List<BookItem> modelData, OnBookClickListener listener) {
        // Null is rejected at once because getItemCount dereferences the list; the list is kept by
        // reference, not copied.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        clickListener = listener;
        books = modelData;
        selection = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, final int position) {
        BookItem book = books.get(position);
        holder.nameView.setText(String.valueOf(book.title));

        holder.imageView.setImageDrawable(book.badge);
        holder.percentView.setText(book.description);
        holder.completedView.setText(book.subtitle);
        holder.itemView.setActivated(selection.get(position, false));
        // The book id goes into the row's tag, so a click handler can read it from the clicked
        // view.
        holder.itemView.setTag(book.id);

        // Replaced on every bind because holders are recycled; the isLongClick flag is dropped, so
        // taps and long presses reach onBookClick alike.
        holder.setListener(new BookViewHolder.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, boolean isLongClick) {
                clickListener.onBookClick(view, position);
            }
        });
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_livro_01, parent, false);
        return new BookViewHolder(view);
    }

    public final static class BookViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public ImageView imageView;
        public TextView percentView;
        public TextView completedView;
        int mode;
        private OnItemLongClickListener listener;
        private SharedPreferences prefs;

        public BookViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txt_name);
            imageView = view.findViewById(R.id.img_name);
            percentView = view.findViewById(R.id.porcentagem);
            completedView = view.findViewById(R.id.completos);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            prefs = view.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            // Read once per holder, so a change of mode only reaches rows whose holders are
            // created after it. Mode 1 uses white text and the theme accent for the subtitle; any
            // other value only sets the name colour.
            mode = prefs.getInt("modo", 0);
            if (mode == 1) {
                nameView.setTextColor(Color.WHITE);
                percentView.setTextColor(Color.WHITE);
                completedView.setTextColor(BibleUtils.getThemeColor(view.getContext(), R.attr.colorAccent));
            } else {
                nameView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.light_grey_900));
            }
        }

        @Override
        public void onClick(View v) {
            // getPosition is taken at click time, so the reported index follows the row's current
            // place in the list.
            listener.onItemLongClick(v, getPosition(), false);
        }

        public void setListener(OnItemLongClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(v, getPosition(), true);
            return true;
        }

        public interface OnItemLongClickListener {
            public void onItemLongClick(View v, int position, boolean isLongClick);
        }
    }

    public void setBooks(List<BookItem> books) {
        // The given list is copied into a fresh ArrayList, so later changes to the caller's list
        // don't reach the adapter; all rows are then redrawn.
        this.books = new ArrayList<>();
        this.books.addAll(books);
        notifyDataSetChanged();
    }
}
