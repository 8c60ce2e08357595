/*
 * Plain fields set by callers and read by ContactAdapter; imageplay must be a drawable id, as it
 * is used in every case.
 */
package br.com.prilafen.tdjakes.adapter;

/** One card of a feed list: its texts, the link it opens, and its picture (a URL or a drawable). */
public class ContactInfo {
    public String title;
    public String descricao;
    public String data;
    public String link;
    public String imagedrawable;
    public int imageplay;
}
