/*
 * Typed row whose input type combines the text class with the e-mail variation, so the keyboard
 * offers e-mail keys.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.text.InputType;
import android.view.View;

import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;

/** A row whose value is typed as an e-mail address. */
public class FormEmailViewHolder extends FormEditTextViewHolder {

    public FormEmailViewHolder(View view, FormTextWatcher textWatcher) {
        super(view, textWatcher, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
