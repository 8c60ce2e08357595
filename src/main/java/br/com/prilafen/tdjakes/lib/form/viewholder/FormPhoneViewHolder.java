/*
 * A text-entry row using the phone input class, so the keyboard offers dial-pad keys; the watcher
 * is passed through unchanged.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.text.InputType;
import android.view.View;

import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;

/** A row whose value is typed as a phone number. */
public class FormPhoneViewHolder extends FormEditTextViewHolder {

    public FormPhoneViewHolder(View view, FormTextWatcher textWatcher) {
        super(view, textWatcher, InputType.TYPE_CLASS_PHONE);
    }
}
