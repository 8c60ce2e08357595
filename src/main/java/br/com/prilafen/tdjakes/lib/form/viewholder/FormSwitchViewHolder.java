/*
 * An on/off row whose value travels as the strings "true" and "false". Each click sends the
 * switch's new checked state to the listener with the row's adapter position; bind restores the
 * state from the element.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.form.listener.ValueChangeListener;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;

/** An on/off row, kept as "true" or "false". */
public class FormSwitchViewHolder extends FormViewHolder {
    private final Switch toggle;
    private final ValueChangeListener listener;

    public FormSwitchViewHolder(View view, Context context, ValueChangeListener listener) {
        super(view);
        this.listener = listener;
        toggle = view.findViewById(R.id.formElementSwitch);
        toggle.setOnClickListener(v -> listener.onValueChanged(getAdapterPosition(), String.valueOf(toggle.isChecked())));
    }

    @Override
    public void bind(int position, FormElement element, Context context) {
        super.bind(position, element, context);
        // parseBoolean treats null, and anything other than a case-insensitive "true", as false,
        // so an empty value shows the switch off.
        toggle.setChecked(Boolean.parseBoolean(element.getValue()));
    }
}
