/*
 * Turns sermon-day rows into cards whose look depends on each row's tipo. getItemViewType picks
 * the layout: play rows get their own card and every other kind shares one card. onBindViewHolder
 * then fills the title, text and background for each kind. Play cards open TestPlayerActivity on
 * tap, and verse cards show a book and chapter heading above the HTML built by
 * SermonDayFragment.loadVerses.
 */
package br.com.prilafen.tdjakes.ui.sermon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.models.SermonDetailModel;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.ui.TestPlayerActivity;

import java.util.List;
import java.util.Locale;

public class SermonDetailAdapter extends RecyclerView.Adapter<SermonDetailAdapter.SermonDetailViewHolder> {
    private List<SermonDetailModel> details;
    public Context context;
    /**
     * Book names, indexed through BibleUtils.getBookIndex, used to label verse cards.
     */
    String[] bookNames;

    public SermonDetailAdapter(List<SermonDetailModel> sermonDetailsModels, Context cont) {
        this.details = sermonDetailsModels;
        this.context = cont;
        bookNames = BibleUtils.getBookNames("niv", cont);
    }

    @Override
    public void onBindViewHolder(SermonDetailViewHolder sermonViewHolder, int i) {
        SermonDetailModel textRow = details.get(i);
        // Rows with a null tipo leave the card's views as they were.
        if (details.get(i).tipo != null) {
            if (details.get(i).tipo.contentEquals("reflect")) {
                sermonViewHolder.layout.setBackgroundColor(Color.parseColor("#C59CC4"));
                sermonViewHolder.titleView.setText("Reflect");
                // Reflect and pray cards share a background colour and differ only in their
                // heading.
                sermonViewHolder.textView.setText(textRow.text1);
            }
            if (details.get(i).tipo.contentEquals("pray")) {
                sermonViewHolder.layout.setBackgroundColor(Color.parseColor("#C59CC4"));
                sermonViewHolder.titleView.setText("Pray");
                sermonViewHolder.textView.setText(textRow.text1);
            }
            if (details.get(i).tipo.contentEquals("note")) {
                sermonViewHolder.layout.setBackgroundColor(Color.parseColor("#FFFF02"));

                // Note and play headings read "<pastor> Notes", using the pastor that
                // SermonDayFragment copies into each row.
                sermonViewHolder.titleView.setText(String.format("%s Notes",textRow.pastor));
                sermonViewHolder.textView.setText(textRow.text1);
            }
            if (details.get(i).tipo.contentEquals("read")) {
                // Read rows hide the heading; the verse branch is the one that sets it back to
                // visible.
                sermonViewHolder.titleView.setVisibility(View.GONE);
                sermonViewHolder.textView.setText(textRow.text1);
            }
            if (details.get(i).tipo.contentEquals("play")) {
                sermonViewHolder.titleView.setText(String.format("%s Notes",textRow.pastor));
                sermonViewHolder.layout.setBackgroundColor(Color.parseColor("#FFFF02"));
                sermonViewHolder.textView.setText(textRow.text1);
                // Copied into effectively final locals so the anonymous listener can capture this
                // row's link and time values.
                String link = textRow.link;
                String timea = textRow.timea;
                String timeb = textRow.timeb;
                sermonViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i;
                                    // The link goes both as the intent data and as an extra, along
                                    // with a fixed title, a player flag, and the two time values
                                    // under timea and timeb.
                                    i = new Intent(context, TestPlayerActivity.class)
                                            .setData(Uri.parse(link));
                        String EXTRA_MESSAGE = "com.example.app.MESSAGE";
                        i.putExtra(EXTRA_MESSAGE, link);
                        String MY_MESSAGE = "com.example.app.TITLE";
                        i.putExtra(MY_MESSAGE, "Video");
                        i.putExtra("com.example.app.EXOPLAYER", true);
                        i.putExtra("timea", timea);
                        i.putExtra("timeb", timeb);

                        context.startActivity(i);

                    }
                });
            }
            if (details.get(i).tipo.contentEquals("verse")) {
                sermonViewHolder.titleView.setVisibility(View.VISIBLE);
                // For a row with cap "3" this shows the book's name followed by " 3:", while the
                // verse numbers appear in the body.
                sermonViewHolder.titleView.setText(String.format(Locale.US, "%s %s:", bookNames[BibleUtils.getBookIndex(textRow.liv)],textRow.cap));

                // verse holds HTML with bold verse numbers and line breaks, so it is parsed rather
                // than set as plain text.
                sermonViewHolder.textView.setText(Html.fromHtml(textRow.verse));
            }
        }
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps tipo to a view type: reflect 1, pray 2, play 3, note 4, and any other value (read,
        // verse or null included) to 5.
        if (details.get(position).tipo != null) {
            if (details.get(position).tipo.contentEquals("reflect")) {
                return 1;
            }
            if (details.get(position).tipo.contentEquals("pray")) {
                return 2;
            }
            if (details.get(position).tipo.contentEquals("play")) {
                return 3;
            }
            if (details.get(position).tipo.contentEquals("note")) {
                return 4;
            }
            if (details.get(position).tipo.contentEquals("read")) {
            }
        }
        return 5;
    }

    @Override
    public SermonDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View itemView;
        // Only type 3 inflates the play card; types 1, 2, 4, 5 and any other value inflate the
        // shared card, so both layouts must contain the ids the holder looks up.
        switch (i) {
            case 1:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_sermondetail_all, viewGroup, false);
                break;
            case 2:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_sermondetail_all, viewGroup, false);
                break;
            case 3:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_sermondetail_play, viewGroup, false);
                break;
            case 4:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_sermondetail_all, viewGroup, false);
                break;
            case 5:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_sermondetail_all, viewGroup, false);
                break;
            default:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_sermondetail_all, viewGroup, false);
        }


        return new SermonDetailViewHolder(itemView, this.context);
    }

    /**
     * Looks up the card's container, heading and body views once per inflated card, so binding
     * does no further lookups.
     */
    public static class SermonDetailViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView titleView;
        protected TextView textView;

        public SermonDetailViewHolder(View v, Context cont) {
            super(v);
            layout = v.findViewById(R.id.linearLayout4);
            titleView = v.findViewById(R.id.title);
            textView = v.findViewById(R.id.text);
        }

    }
}
