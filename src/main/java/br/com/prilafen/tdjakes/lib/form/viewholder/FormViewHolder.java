/*
 * Base of every form row: it finds the title view once at construction and sets its text on each
 * bind. Subclasses extend bind by calling super first.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;

/** A form row: its title, and the value view that the subclasses fill. */
public abstract class FormViewHolder extends RecyclerView.ViewHolder {
    protected final TextView title;

    public FormViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.formElementTitle);
    }

    /**
     * Returns null here, so callers get null for any row class that does not override it and must
     * handle that.
     */
    public FormTextWatcher getTextWatcher() {
        return null;
    }

    public void bind(int position, FormElement element, Context context) {
        title.setText(element.getTitle());
    }
}
