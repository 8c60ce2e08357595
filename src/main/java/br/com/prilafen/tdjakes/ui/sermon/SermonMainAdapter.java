/*
 * Binds sermon plans to cards that show a title and a date, and keeps the values the detail screen
 * needs in view tags: the node key on the title, the day count on the date and the pastor on the
 * pastor view. Each holder's click listener reads those tags at tap time, so it sends the plan
 * currently bound to that card.
 */
package br.com.prilafen.tdjakes.ui.sermon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.models.SermonModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SermonMainAdapter extends RecyclerView.Adapter<SermonMainAdapter.SermonMainViewHolder>{

    private List<SermonModel> sermons;
    public Context context;

    public SermonMainAdapter(List<SermonModel> sermons, Context context)  {
        this.sermons = sermons;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(SermonMainViewHolder sermonViewHolder, int i) {
        SermonModel sermon  = sermons.get(i);
        sermonViewHolder.titleView.setText(sermon.title); // setar na tela o Titulo
        // The tags are the only link between the model and the click handler in the holder, so the
        // tags and the handler must change together.
        sermonViewHolder.titleView.setTag(sermon.key);// setar key
        if (sermon.datap != null) {
            // datap is in seconds; multiplying by 1000 gives the milliseconds that Date expects,
            // so datap 60 becomes 60000.
            sermonViewHolder.dateView.setText(formatDate(sermon.datap * 1000));////// data em formato simples , sem hora
        } else {
            // A recycled card keeps no earlier sermon's date
            sermonViewHolder.dateView.setText("");
        }
        // dias must print as a whole number, because the click handler parses it with
        // Integer.parseInt to get the tab count.
        sermonViewHolder.dateView.setTag(sermon.dias);
        sermonViewHolder.pastorView.setTag(sermon.pastor);
    }

    @Override
    public int getItemCount() {
        return sermons.size();
    }

    @Override
    public SermonMainViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sermon_main_card, viewGroup, false);

        return new SermonMainViewHolder(itemView, this.context);
    }

    public static class SermonMainViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView  dateView;
        protected TextView  pastorView;


        public SermonMainViewHolder(View v, Context context) {
            super(v);
            dateView = v.findViewById(R.id.data);
            titleView = v.findViewById(R.id.title);
            pastorView = v.findViewById(R.id.pastor);
            // One listener per inflated card; because it reads the text and tags when clicked, a
            // recycled card sends the values of its current row.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SermonDetailActivity.class);
                    String EXTRA_MESSAGE = "br.com.example.tdjakes.MESSAGE";
                    intent.putExtra(EXTRA_MESSAGE, titleView.getText());
                    // SermonDetailActivity reads these back under the same keys: the title text,
                    // dias as an int, key and pastor.
                    intent.putExtra("dias", Integer.parseInt(dateView.getTag().toString()));
                    intent.putExtra("key", titleView.getTag().toString());
                    intent.putExtra("pastor", pastorView.getTag().toString());
                    context.startActivity(intent);

                }
            });
        }

    }
    /**
     * Formats the date as a two-digit day, a short month name and a four-digit year in the default
     * locale and time zone, with no time of day.
     */
    public String formatDate(long longDate) {
        Date date = new Date(longDate);
        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy");
        return df2.format(date);
    }
}
