/*
 * Reads a gzip-compressed UTF-8 text asset chosen by the book argument and returns, in order,
 * every line after the first that contains the search string.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class GzipAssetReader {
    public static ArrayList<String> readLinesContaining(Context context, String linkines, String book) {
        BufferedReader in = null;
        ArrayList<String> list = new ArrayList<String>();
        try {
            in =
                new BufferedReader(
                        new InputStreamReader(new GZIPInputStream(context.getAssets().open("libcompatv"+book+".jar")),"UTF-8"));
            // the first line is read but never matched
            String line = in.readLine();
            // The loop reads before testing, so the final null ends it without being matched.
            while (line != null) {
                line = in.readLine();
                if(line!=null && line.toString().contains(linkines))
                    list.add(new String(line.toString()));
            }
        } catch (IOException e) {
        } finally {
            // On an IOException the lines collected so far are returned, and the reader is still
            // closed; a failed close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }
}
