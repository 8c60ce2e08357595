/*
 * Callback receiving each FormElement after its value has changed.
 */
package br.com.prilafen.tdjakes.lib.form.listener;

import br.com.prilafen.tdjakes.lib.form.model.FormElement;

public interface OnElementChangedListener {
    void onElementChanged(FormElement element);
}
