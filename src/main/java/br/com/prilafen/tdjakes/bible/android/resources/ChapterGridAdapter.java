package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * A RecyclerView Adapter that presents numbered chapters, optionally marking the ones already read.
 */
public class ChapterGridAdapter extends RecyclerView.Adapter<ChapterGridAdapter.ChapterViewHolder> {

    private OnChapterClickListener clickListener; // Click listener to handle each click of a chapter.
    private List<String> chapterLabels; // Label (number) of the chapter
    private List<Boolean> readFlags; // Whether the chapter at the same index as this boolean's index of readFlags is already read.
    private Integer style; // Style of chapter
    private Boolean showReadState; // Whether we should render the already read flags or not.
    private SharedPreferences prefs;

    /**
     * Click listener to respond to chapter clicks.
     */
    public interface OnChapterClickListener {
        /**
         * Called when a chapter is clicked.
         * @param view The chapter's view.
         * @param position The chapter's index.
         */
        void onChapterClick(View view, int position);
    }

    /**
     * Construct a new ChapterGridAdapter
     * @param itemCount How many chapters to show.
     * @param style Layout for chapters.
     * @param showReadState Whether to mark chapters that are already read.
     * @param context Context.
     * @param bookId Book ID to query in preferences for read state.
     * @param listener Chapter click listener.
     */
    public ChapterGridAdapter(int itemCount, Integer style, Boolean showReadState, Context context, String bookId, OnChapterClickListener listener) {
        this.style = style;
        chapterLabels = new ArrayList<>(itemCount);
        readFlags = new ArrayList<>(itemCount);
        this.showReadState = showReadState;
        // Mode 0 is Context.MODE_PRIVATE. BookListAdapter reads the same "Options" file.
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Labels are 1-based ("1" to itemCount) while positions stay 0-based. The read flag for
        // position i is stored under "read_<bookId>_<i+1>".
        for (Integer i = 0; i < itemCount; i++) {
            chapterLabels.add(String.valueOf(i+1));

            // readFlags is filled only when showReadState is true. Otherwise it stays empty, and
            // onBindViewHolder reads it only under the same check.
            if( this.showReadState ) {
                // We should render the read state for each chapter
                if (prefs.getBoolean("read_" + bookId + "_" + (i + 1), false)) {
                    readFlags.add(true);
                } else {
                    readFlags.add(false);
                }
            }

        }
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return chapterLabels.size();
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, final int position) {
        final String chapter = chapterLabels.get(position);
        holder.label.setText(chapter);

        // style is unboxed, so it must not be null. 1 gives white text and border, 0 gives black,
        // and any other value gives black text with the plain border.
        if (style == 1) {
            holder.label.setTextColor(ContextCompat.getColor(holder.label.getContext(), R.color.white));
            holder.label.setBackgroundResource(R.drawable.border_textview_white);
        } else if(style == 0) {
            holder.label.setTextColor(ContextCompat.getColor(holder.label.getContext(), R.color.black));
            holder.label.setBackgroundResource(R.drawable.border_textview_black);
        } else {
            holder.label.setTextColor(ContextCompat.getColor(holder.label.getContext(), R.color.black));
            holder.label.setBackgroundResource(R.drawable.border_textview);
        }

        // For a read chapter only the icon matching the style is shown. For an unread one both are
        // hidden. When showReadState is false neither visibility is touched, so icons keep their
        // layout state.
        if( showReadState ) {
            if (readFlags.get(position)) {
                if (style != 1) {
                    holder.readIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.readIconDark.setVisibility(View.VISIBLE);
                }
            } else {
                holder.readIcon.setVisibility(View.GONE);
                holder.readIconDark.setVisibility(View.GONE);
            }
        }

        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the 0-based index, so the chapter number is position + 1.
                clickListener.onChapterClick(view, position);
            }
        });
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item, parent, false);
        return new ChapterViewHolder(view);
    }

    /**
     * ViewHolder holding the chapter label and its read markers.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        protected TextView label;
        protected ImageView readIcon;
        protected ImageView readIconDark;

        public ChapterViewHolder(View view) {
            super(view);
            // The item layout must contain views with the ids text, image and imageblack.
            // Otherwise findViewById returns null and binding throws.
            label = view.findViewById(R.id.text);
            readIcon = view.findViewById(R.id.image);
            readIconDark = view.findViewById(R.id.imageblack);
        }
    }
}
