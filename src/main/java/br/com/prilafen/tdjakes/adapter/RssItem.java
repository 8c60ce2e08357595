/*
 * Fields are package-private, so only code in this package, such as RssReader, sets them, and
 * outside code reads through getters. A field absent from the feed stays null, and pubDate is also
 * null when its text doesn't parse.
 */
package br.com.prilafen.tdjakes.adapter;

import java.util.Date;

/** One item of an RSS or Media RSS feed. */
public class RssItem {
    String title;
    String description;
    String link;
    String enclosure;
    Date pubDate;
    String publicurl;
    String defaultthumbnailurl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getPublicurl() {
        return publicurl;
    }

    public String getDefaultthumbnailurl() {
        return defaultthumbnailurl;
    }
}
