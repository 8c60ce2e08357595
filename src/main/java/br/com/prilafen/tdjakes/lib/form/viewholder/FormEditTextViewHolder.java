/*
 * Base for typed rows. The subclass picks the input type, and one FormTextWatcher stays attached
 * for the holder's life. bind refreshes the hint and text from the element on each reuse.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;

/** A row whose value is typed; the FormTextWatcher hands each change to the adapter. */
public abstract class FormEditTextViewHolder extends FormViewHolder {
    protected final EditText editText;
    private final FormTextWatcher textWatcher;

    FormEditTextViewHolder(View view, FormTextWatcher textWatcher, int inputType) {
        super(view);
        this.textWatcher = textWatcher;
        editText = view.findViewById(R.id.formElementValue);
        editText.setInputType(inputType);
        // Added once here rather than in bind, so recycled holders don't pile up listeners.
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public FormTextWatcher getTextWatcher() {
        return textWatcher;
    }

    @Override
    public void bind(int position, FormElement element, Context context) {
        super.bind(position, element, context);
        editText.setHint(element.getHint());
        // setText fires the watcher and resets the cursor, so it is skipped when the text already
        // matches, avoiding a write-back loop while typing.
        if (!editText.getText().toString().equals(element.getValue())) {
            editText.setText(element.getValue());
        }
    }
}
