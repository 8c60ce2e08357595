package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.text.InputType;
import android.view.View;

import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;

/** A row whose value is typed as plain text. */
public class FormTextViewHolder extends FormEditTextViewHolder {

    public FormTextViewHolder(View view, FormTextWatcher textWatcher) {
        super(view, textWatcher, InputType.TYPE_CLASS_TEXT);
    }
}
