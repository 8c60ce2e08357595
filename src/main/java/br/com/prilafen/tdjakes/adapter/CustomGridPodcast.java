/*
 * Same title-and-icon grid as CustomGrid, using its package-private constructor to swap in the
 * podcast tile layout; that layout must also carry grid_text and grid_image.
 */
package br.com.prilafen.tdjakes.adapter;

import android.content.Context;

import br.com.prilafen.nivlive.R;

/** The larger picture tiles of the podcast and replay screens. */
public class CustomGridPodcast extends CustomGrid {

    public CustomGridPodcast(Context context, String[] titles, int[] icons) {
        super(context, titles, icons, R.layout.grid_podcast_single);
    }
}
