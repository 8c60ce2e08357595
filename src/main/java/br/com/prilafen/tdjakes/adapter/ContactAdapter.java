/*
 * Binds a list of ContactInfo entries to card views in a RecyclerView and routes each tap by link
 * type. Each bind fills the card from the entry at that position. It loads a remote picture with
 * Picasso or falls back to a drawable. It then sets a click listener that starts a player or a web
 * page activity, passing the link and title as extras.
 */
package br.com.prilafen.tdjakes.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.ui.TestPlayerActivity;
import br.com.prilafen.tdjakes.ui.Webview;

/**
 * Feed cards: title, date, description and picture. A tap plays a media link in
 * TestPlayerActivity and opens any other link in Webview.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    /**
     * Held by reference, not copied, so changes to the caller's list show once the adapter is
     * notified.
     */
    private final java.util.List<ContactInfo> contacts;
    private final Context context;

    public ContactAdapter(java.util.List<ContactInfo> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final ContactInfo info = contacts.get(position);
        holder.title.setText(info.title);
        holder.date.setText(info.data);
        // Markup is stripped to plain text. A missing description shows as empty rather than
        // leaving a recycled card's old text.
        holder.description.setText(info.descricao == null ? "" : Html.fromHtml(info.descricao).toString());
        // An empty URL counts as none, so the drawable in imageplay is shown directly. With a URL,
        // that drawable is the placeholder until the download lands.
        if (info.imagedrawable != null && !info.imagedrawable.isEmpty()) {
            Picasso.with(context).load(info.imagedrawable).placeholder(info.imageplay).into(holder.image);
        } else {
            holder.image.setImageResource(info.imageplay);
        }
        holder.itemView.setOnClickListener(v -> {
            if (info.link == null) return;
            // The test is case-insensitive and must match the whole link: ".../talk.MP3?t=1" is
            // media, while ".../page.html" or a link ending in "#x" goes to Webview.
            boolean media = info.link.matches("(?i).*\\.(mp4|m3u8|mp3|m4a)(\\?.*)?");
            context.startActivity(new Intent(context, media ? TestPlayerActivity.class : Webview.class)
                    .putExtra("com.example.app.MESSAGE", info.link)
                    .putExtra("com.example.app.TITLE", info.title));
        });
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView description;
        final ImageView image;

        ContactViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.contact_title);
            date = view.findViewById(R.id.contact_date);
            description = view.findViewById(R.id.contact_description);
            image = view.findViewById(R.id.contact_image);
        }
    }
}
