/*
 * Plain data holder of eleven public String fields. The full constructor fills them in declaration
 * order. The no-argument constructor leaves all of them null, so reflection-based mappers can
 * create an instance and set the public fields.
 */
package br.com.prilafen.tdjakes.bible.android.models;

public class SermonDetailModel {
    public String link, titulo, tipo;
    public String text1, cap, liv, ver;
    public String timea, timeb, pastor;
    public String verse;

    public SermonDetailModel() {

    }

    public SermonDetailModel(String link, String titulo, String tipo, String text1, String cap, String liv, String ver, String timea, String timeb, String pastor, String verse) {
        this.link = link;
        this.titulo = titulo;
        this.tipo = tipo;
        this.text1 = text1;
        this.cap = cap;
        this.liv = liv;
        this.ver = ver;
        this.timea = timea;
        this.timeb = timeb;
        this.pastor = pastor;
        this.verse = verse;
    }
}
