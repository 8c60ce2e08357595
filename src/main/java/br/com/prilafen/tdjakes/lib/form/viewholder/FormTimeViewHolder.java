/*
 * Opens a 24-hour time dialog that starts at the current clock time. The chosen time goes through
 * picked as zero-padded hours and minutes.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import br.com.prilafen.tdjakes.lib.form.listener.ValueChangeListener;

import java.util.Calendar;
import java.util.Locale;

/** A time picked in a time dialog, kept as HH:mm. */
public class FormTimeViewHolder extends FormPickerViewHolder {

    public FormTimeViewHolder(View view, Context context, ValueChangeListener listener) {
        super(view, context, listener);
    }

    @Override
    protected void pick() {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(context, (picker, hour, minute) ->
                picked(String.format(Locale.US, "%02d:%02d", hour, minute)),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
