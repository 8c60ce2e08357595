/*
 * Shows the element's options in a list dialog titled with the row title and reports the chosen
 * string through picked.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.prilafen.tdjakes.lib.form.listener.ValueChangeListener;

/** One of the element's options, picked in a list dialog. */
public class FormDialogViewHolder extends FormPickerViewHolder {

    public FormDialogViewHolder(View view, Context context, ValueChangeListener listener) {
        super(view, context, listener);
    }

    @Override
    protected void pick() {
        // The snapshot is taken when the dialog opens, so which always indexes the array shown; an
        // empty options list opens an empty dialog.
        final String[] options = element.getOptions().toArray(new String[0]);
        new AlertDialog.Builder(context).setTitle(element.getTitle())
                .setItems(options, (dialog, which) -> picked(options[which])).show();
    }
}
