/*
 * Mutable row data read field by field by BookListAdapter and ProgressListAdapter; the two
 * visibility fields go straight to View.setVisibility.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.graphics.drawable.Drawable;

public class BookItem {
    public String id;
    public String title;
    public String subtitle;
    public String description;

    public Drawable image;
    public InitialsDrawable badge;
    public int imageVisibility;

    public int progress;
    public int progressVisibility;

    public String getTitle() {
        return title;
    }
}
