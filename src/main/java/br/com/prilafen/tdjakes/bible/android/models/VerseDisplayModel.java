/*
 * Bundles one display item's state into a single object: reference and text strings, font size and
 * Typeface, mode and color strings, flags, counters and a LinearLayout. Boxed fields such as
 * fonte, modo and read can be null. The int and boolean fields default to 0 and false when the
 * empty constructor is used.
 */
package br.com.prilafen.tdjakes.bible.android.models;

import android.graphics.Typeface;
import android.widget.LinearLayout;

public class VerseDisplayModel {
    public String capitulo, versiculo, livro, texto, rver, textoadd;
    public Float fonte;
    public Typeface tyfontes;
    public Integer modo;
    public String cores, anotacoes, titulo;
    public Boolean copyright, readchapter;
    public Integer cap;
    public String linguaBan;
    public String readkey, readtotalkey;
    public Boolean read, nvt;
    public String noti, note;
    public Integer notc;
    public int visibilidade, audiobar;
    /**
     * Holds a view object rather than data, so the model keeps that layout, and the Context it was
     * built with, reachable for as long as the model lives.
     */
    public LinearLayout tup;
    public boolean personagens, ofertas, estudos;
    public String aponote;
    public Boolean publicidade;


    public VerseDisplayModel() {

    }

    /**
     * Arguments start with versiculo and then capitulo, the reverse of the field order. The
     * primitive parameters cannot receive null, while the boxed ones can.
     */
    public VerseDisplayModel(String versiculo, String capitulo, String livro, String texto, String rver, String textoadd
            , Float fonte, Typeface tyfontes, Integer modo, String cores, String anotacoes, String titulo, Boolean copyright
            , Boolean readchapter, Integer cap, String linguaBan, String readkey, String readtotalkey, Boolean read, Boolean nvt
            , String noti, String note, Integer notc, int visibilidade, int audiobar, LinearLayout tup, boolean personagens
            , boolean ofertas, boolean estudos, String aponote, boolean publicidade ) {

        this.capitulo = capitulo;
        this.versiculo = versiculo;
        this.livro = livro;
        this.texto = texto;
        this.rver = rver;
        this.textoadd = textoadd;
        this.fonte = fonte;
        this.tyfontes = tyfontes;
        this.modo = modo;
        this.cores = cores;
        this.anotacoes = anotacoes;
        this.titulo = titulo;
        this.copyright = copyright;
        this.readchapter = readchapter;
        this.cap = cap;
        this.linguaBan = linguaBan;
        this.readkey = readkey;
        this.readtotalkey = readtotalkey;
        this.read = read;
        this.nvt = nvt;
        this.noti = noti;
        this.note = note;
        this.notc = notc;
        this.visibilidade = visibilidade;
        this.audiobar = audiobar;
        this.tup = tup;
        this.personagens = personagens;
        this.ofertas = ofertas;
        this.estudos = estudos;
        this.aponote = aponote;
        this.publicidade = publicidade;
    }
}
