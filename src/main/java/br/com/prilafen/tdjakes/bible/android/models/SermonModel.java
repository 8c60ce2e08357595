/*
 * Plain data holder; the no-argument constructor leaves every field null, including the three Long
 * fields, which stay null rather than 0 until set.
 */
package br.com.prilafen.tdjakes.bible.android.models;

public class SermonModel {
    public String title;
    public String pastor;
    public Long datan;
    public Long datap;
    public Long dias;
    public String key;

    public SermonModel() {

    }

    public SermonModel(String title, String pastor, Long datan, Long datap, Long dias, String key) {
        this.title = title;
        this.pastor = pastor;
        this.datan = datan;
        this.datap = datap;
        this.dias = dias;
        this.key = key;
    }
}
