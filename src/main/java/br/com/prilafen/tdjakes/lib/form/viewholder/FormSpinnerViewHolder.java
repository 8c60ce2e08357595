/*
 * Shows the bound element's options in a single-choice dialog titled with the element's title.
 * Choosing an option dismisses the dialog and passes that option's string through picked.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.prilafen.tdjakes.lib.form.listener.ValueChangeListener;

/** One of the element's options, picked from a single-choice list with the current one marked. */
public class FormSpinnerViewHolder extends FormPickerViewHolder {

    public FormSpinnerViewHolder(View view, Context context, ValueChangeListener listener) {
        super(view, context, listener);
    }

    @Override
    protected void pick() {
        final String[] options = element.getOptions().toArray(new String[0]);
        new AlertDialog.Builder(context).setTitle(element.getTitle())
                .setSingleChoiceItems(options, element.getOptions().indexOf(element.getValue()), (dialog, which) -> {
                    dialog.dismiss();
                    picked(options[which]);
                }).show();
    }
}
