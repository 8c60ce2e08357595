/*
 * Writes text typed into a form row back into the FormElement at the row's list position, then
 * notifies the adapter's OnElementChangedListener. FormAdapter sets the position on each bind, so
 * it follows the row the view currently shows.
 */
package br.com.prilafen.tdjakes.lib.form.listener;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.prilafen.tdjakes.lib.form.adapter.FormAdapter;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;

public class FormTextWatcher implements TextWatcher {

    private int position;
    private FormAdapter adapter;

    public FormTextWatcher(FormAdapter adapter) {
        this.adapter = adapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        FormElement element = adapter.getItems().get(position);
        String oldValue = element.getValue();
        String newValue = charSequence.toString();
        // The stored value must be non-null here; text equal to it is ignored, so re-setting the
        // same string reports nothing. Unlike FormAdapter.onValueChanged, no rebind of the rows is
        // requested.
        if (!oldValue.equals(newValue)) {
            element.setValue(newValue);
            if (adapter.getListener() != null) {
                adapter.getListener().onElementChanged(element);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

}
