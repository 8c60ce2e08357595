/*
 * A row that shows only the title FormViewHolder binds, with no value.
 */
package br.com.prilafen.tdjakes.lib.form.viewholder;

import android.view.View;

/** A section title. */
public class FormHeaderViewHolder extends FormViewHolder {

    public FormHeaderViewHolder(View view) {
        super(view);
    }
}
