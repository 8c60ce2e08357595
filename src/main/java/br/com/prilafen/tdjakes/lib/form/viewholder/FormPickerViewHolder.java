/*
 * Base for rows whose value is chosen in a dialog rather than typed. The value field is made
 * non-focusable, so a tap fires its click listener, which calls the subclass's pick. The subclass
 * shows its dialog and hands the chosen string to picked, which reports it to the listener with
 * the row's position. bind must run before any tap, since pick reads element.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.form.listener.ValueChangeListener;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;

/** A row whose value is picked in a dialog that a tap opens; the pick goes to the listener. */
public abstract class FormPickerViewHolder extends FormViewHolder {
    protected final EditText editText;
    protected final Context context;
    private final ValueChangeListener listener;
    protected FormElement element;

    FormPickerViewHolder(View view, Context context, ValueChangeListener listener) {
        super(view);
        this.context = context;
        this.listener = listener;
        editText = view.findViewById(R.id.formElementValue);
        editText.setFocusable(false);
        editText.setOnClickListener(v -> pick());
    }

    protected abstract void pick();

    protected void picked(String value) {
        // getAdapterPosition is read when the pick arrives, so a row that has moved since binding
        // reports its current position.
        listener.onValueChanged(getAdapterPosition(), value);
    }

    @Override
    public void bind(int position, FormElement element, Context context) {
        super.bind(position, element, context);
        this.element = element;
        editText.setHint(element.getHint());
        editText.setText(element.getValue());
    }
}
