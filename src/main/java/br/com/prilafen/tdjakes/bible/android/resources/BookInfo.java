package br.com.prilafen.tdjakes.bible.android.resources;

/**
 * Describes one book: its names, testament, chapter range, verse count, sort order and language.
 * Every field is final and set only here.
 */
public class BookInfo {
    private final String bookName;
    private final String shortName;
    private final Integer firstChapter;
    private final Integer lastChapter;
    private final String testament;
    private final String language;
	private final int order;
	private final Integer verseCount;

    /**
     * Argument order differs from field order: testament comes before the chapter range, and order
     * before language.
     */
    public BookInfo(String bookName, String shortName, String testament,
                    Integer firstChapter, Integer lastChapter, Integer verseCount,
                    int order, String language) {
        super();
        this.bookName = bookName;
        this.shortName = shortName;
        this.firstChapter = firstChapter;
        this.lastChapter = lastChapter;
        this.verseCount = verseCount;
        this.testament = testament;
		this.order = order;
        this.language = language;
    }

    public Integer getLastChapter() {
    	return lastChapter;
    }
    
    public int getOrder() {
		return order;
	}
	public String getTestament() {
		return testament;
	}
	public Integer getFirstChapter() {
        return firstChapter;
    }
    public String getShortName() {
        return shortName;
    }

    public String getLanguage() {
        return language;
    }

    public String getBookName() {
        return bookName;
    }

    public Integer getVerseCount() {
        return verseCount;
    }
}
