/*
 * A text-entry row whose value may span several lines. It passes the text input class with the
 * multi-line flag to FormEditTextViewHolder, along with the shared watcher.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.text.InputType;
import android.view.View;

import br.com.prilafen.tdjakes.lib.form.listener.FormTextWatcher;

/** A row whose value is typed over several lines. */
public class FormMultilineViewHolder extends FormEditTextViewHolder {

    public FormMultilineViewHolder(View view, FormTextWatcher textWatcher) {
        super(view, textWatcher, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }
}
