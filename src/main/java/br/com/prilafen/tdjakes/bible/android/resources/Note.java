/*
 * Public-field holder for a note's title, text, and integer book, chapter and verse.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

public class Note {
  public String title;
  public String text;
  public Integer book;
  public Integer chapter;
  public Integer verse;

  public String getTitle() {
    return this.title;
  }

  public String getText() {
    return this.text;
  }
}
