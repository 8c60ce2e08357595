/*
 * Plain holder for one introduction section: its title plus the chapter and verse it points to.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.introducao;

public class IntroSection {

	public String title;
	public Integer chapter;
	public Integer verse;

	public IntroSection() {
	}

	public IntroSection(String title, Integer chapter, Integer verse) {
		this.title = title;
		this.chapter = chapter;
		this.verse = verse;
	}

}
