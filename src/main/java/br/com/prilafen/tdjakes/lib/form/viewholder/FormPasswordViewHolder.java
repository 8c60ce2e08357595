/*
 * A text-entry row that masks what is typed. It passes the text class with the password variation
 * to FormEditTextViewHolder, along with the watcher.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.text.InputType;
import android.view.View;

import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;

/** A row whose value is typed as a hidden password. */
public class FormPasswordViewHolder extends FormEditTextViewHolder {

    public FormPasswordViewHolder(View view, FormTextWatcher textWatcher) {
        super(view, textWatcher, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
