/*
 * Opens a date dialog when the row is picked and hands the chosen date back as text through
 * picked.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import br.com.prilafen.tdjakes.lib.form.listener.ValueChangeListener;

import java.util.Calendar;
import java.util.Locale;

/** A date picked in a date dialog, kept as dd/MM/yyyy. */
public class FormDateViewHolder extends FormPickerViewHolder {

    public FormDateViewHolder(View view, Context context, ValueChangeListener listener) {
        super(view, context, listener);
    }

    @Override
    protected void pick() {
        Calendar today = Calendar.getInstance();
        // DatePickerDialog months are 0-based, hence month + 1: day 7 with month index 8 gives
        // "07/09/" plus the four-digit year. The dialog always opens on today, not on the stored
        // value.
        new DatePickerDialog(context, (picker, year, month, day) ->
                picked(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year)),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
