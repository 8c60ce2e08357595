/*
 * Reports a new string value for the form row at a list position.
 */
package br.com.prilafen.tdjakes.lib.form.listener;

public interface ValueChangeListener {
    void onValueChanged(int position, String value);
}
