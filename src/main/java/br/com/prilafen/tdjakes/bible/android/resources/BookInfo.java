package br.com.prilafen.tdjakes.bible.android.resources;

/**
 * One entry of the bookmarks and highlights screen: its reference, verse text and note, the
 * verse's place (book index, chapter, verse), the colour resource of its marker and its type
 * ("bookmark" or "cores"). Every field is final and set only here.
 */
public class BookInfo {
    private final String reference;
    private final String text;
    private final Integer bookIndex;
    private final Integer chapter;
    private final String note;
    private final String type;
	private final int colorRes;
	private final Integer verse;

    /**
     * Argument order differs from field order: the note comes before the verse's place, and the
     * colour before the type.
     */
    public BookInfo(String reference, String text, String note,
                    Integer bookIndex, Integer chapter, Integer verse,
                    int colorRes, String type) {
        super();
        this.reference = reference;
        this.text = text;
        this.bookIndex = bookIndex;
        this.chapter = chapter;
        this.verse = verse;
        this.note = note;
		this.colorRes = colorRes;
        this.type = type;
    }

    public Integer getChapter() {
    	return chapter;
    }
    
    public int getColorRes() {
		return colorRes;
	}
	public String getNote() {
		return note;
	}
	public Integer getBookIndex() {
        return bookIndex;
    }
    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getReference() {
        return reference;
    }

    public Integer getVerse() {
        return verse;
    }
}
