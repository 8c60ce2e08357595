/*
 * Binds a list of FormElement objects to RecyclerView rows, choosing a view holder for each
 * element by its numeric type. Text-like rows get their own FormTextWatcher that writes typed text
 * straight into the element; date, dialog, spinner, time and switch rows report through this
 * adapter's onValueChanged. Both paths end by passing the changed element to the
 * OnElementChangedListener given at construction, which may be null.
 */
package br.com.prilafen.tdjakes.lib.form.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;
import br.com.prilafen.tdjakes.lib.form.listener.OnElementChangedListener;
import br.com.prilafen.tdjakes.lib.form.listener.ValueChangeListener;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormDateViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormDialogViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormEmailViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormHeaderViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormMultilineViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormNumberViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormPasswordViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormPhoneViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormSpinnerViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormSwitchViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormTextViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormTimeViewHolder;
import br.com.prilafen.tdjakes.lib.form.viewholder.FormViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FormAdapter extends RecyclerView.Adapter<FormViewHolder> implements ValueChangeListener {

    /**
     * Starts empty so getItemCount is 0 before setItems; afterwards it is the caller's own list
     * object, so element changes made here are visible to the caller and the other way round.
     */
    private List<FormElement> items;
    private Context context;
    private OnElementChangedListener listener;

    public FormAdapter(Context context, OnElementChangedListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * Replaces the whole list and asks the RecyclerView to rebind every row.
     */
    public void setItems(List<FormElement> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public OnElementChangedListener getListener() {
        return listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The element's type doubles as the view type, so onCreateViewHolder receives it directly; for
     * example an element of type 7 becomes a date row.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 1 to 6 share the form_element layout and differ only in holder class, each with a
        // fresh FormTextWatcher; types 7 to 11 take the context and this adapter as their
        // ValueChangeListener; type 0 is a header with no listener.
        switch (viewType) {
            case 1:
                View textView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormTextViewHolder(textView, new FormTextWatcher(this));
            case 2:
                View numberView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormNumberViewHolder(numberView, new FormTextWatcher(this));
            case 3:
                View phoneView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormPhoneViewHolder(phoneView, new FormTextWatcher(this));
            case 4:
                View multilineView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormMultilineViewHolder(multilineView, new FormTextWatcher(this));
            case 5:
                View emailView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormEmailViewHolder(emailView, new FormTextWatcher(this));
            case 6:
                View passwordView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormPasswordViewHolder(passwordView, new FormTextWatcher(this));
            case 7:
                View dateView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormDateViewHolder(dateView, context, this);
            case 8:
                View dialogView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormDialogViewHolder(dialogView, context, this);
            case 9:
                View spinnerView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormSpinnerViewHolder(spinnerView, context, this);
            case 10:
                View timeView = inflater.inflate(R.layout.form_element, parent, false);
                return new FormTimeViewHolder(timeView, context, this);
            case 0:
                View headerView = inflater.inflate(R.layout.form_element_header, parent, false);
                return new FormHeaderViewHolder(headerView);
            case 11:
                View switchView = inflater.inflate(R.layout.form_element_switch, parent, false);
                return new FormSwitchViewHolder(switchView, context, this);
        }
        // Any type outside 0 to 11, such as 12 or -1, falls through to a plain text row.
        View defaultView = inflater.inflate(R.layout.form_element, parent, false);
        return new FormTextViewHolder(defaultView, new FormTextWatcher(this));
    }

    /**
     * Linear search by element id, not by position: with ids 5, 9, 2 stored, getItem(9) returns
     * the second element. The first match wins when ids repeat, and null comes back when none
     * matches.
     */
    public FormElement getItem(int id) {
        for (FormElement item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public List<FormElement> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(FormViewHolder holder, int position) {

        // Holders are recycled across positions, so the watcher's position has to be refreshed on
        // every bind, before bind runs, or typed text would land in the element the holder showed
        // earlier. Holders without a watcher return null here.
        if (holder.getTextWatcher() != null) {
            holder.getTextWatcher().setPosition(holder.getAdapterPosition());
        }
        holder.bind(position, items.get(position), context);
    }

    /**
     * Callback for the non-text rows; position indexes the current list and must be in range. The
     * element is updated first, then every row is rebound so the views show the new value, and
     * only then is the listener told.
     */
    @Override
    public void onValueChanged(int position, String value) {
        FormElement element = items.get(position);
        element.setValue(value);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onElementChanged(items.get(position));
        }
    }

}
