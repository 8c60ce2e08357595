/*
 * Pairs a label with a background drawable resource; MarkerSpinnerAdapter shows the text and
 * applies the resource to a button in each row.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

public class MarkerItem {
    Integer backgroundRes;
    String text;

    public MarkerItem(String text, Integer backgroundRes) {
        super();
        this.text = text;
        this.backgroundRes = backgroundRes;
    }

    public Integer getBackgroundRes() {
        return backgroundRes;
    }

    public String getText() {
        return text;
    }
}
