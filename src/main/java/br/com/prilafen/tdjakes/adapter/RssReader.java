/*
 * Pull-parses an RSS document into an RssFeed in one pass. A StringBuilder gathers the character
 * data of the current element. A start tag clears it, and an end tag inside an item trims it and
 * stores it in the matching field. Attribute-carrying elements fill enclosure and thumbnail on
 * their start tags, and an item joins the feed when its closing tag is reached.
 */
package br.com.prilafen.tdjakes.adapter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads an RSS 2.0 feed with its Media RSS fields: each item's title, description, link,
 * pubDate, enclosure url (or media:content url), and the publicurl and defaultthumbnailurl
 * elements (or media:thumbnail url).
 */
public class RssReader {

    public static RssFeed read(URL url) throws IOException, XmlPullParserException {
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream in = url.openStream()) {
            return read(in);
        }
    }

    public static RssFeed read(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns local names, so media:content and media:thumbnail
        // arrive as "content" and "thumbnail".
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        RssFeed feed = new RssFeed();
        RssItem item = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                text.setLength(0);
                if (name.equals("item")) {
                    item = new RssItem();
                } else if (item != null && name.equals("enclosure")) {
                    // A plain enclosure always wins: it overwrites a media:content url taken
                    // earlier, while content only fills an empty slot.
                    item.enclosure = parser.getAttributeValue(null, "url");
                } else if (item != null && name.equals("content") && item.enclosure == null) {
                    item.enclosure = parser.getAttributeValue(null, "url");
                } else if (item != null && name.equals("thumbnail") && item.defaultthumbnailurl == null) {
                    // The first media:thumbnail is kept, but a later defaultthumbnailurl element
                    // still replaces it at its end tag.
                    item.defaultthumbnailurl = parser.getAttributeValue(null, "url");
                }
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && item != null) {
                // Only end tags inside an item get here, so the channel's own title and link never
                // land in an item.
                String value = text.toString().trim();
                switch (name) {
                    case "item":
                        feed.getRssItems().add(item);
                        item = null;
                        break;
                    case "title":
                        item.title = value;
                        break;
                    case "description":
                        item.description = value;
                        break;
                    case "link":
                        item.link = value;
                        break;
                    case "pubDate":
                        item.pubDate = parseDate(value);
                        break;
                    case "publicurl":
                        item.publicurl = value;
                        break;
                    case "defaultthumbnailurl":
                        item.defaultthumbnailurl = value;
                        break;
                    default:
                        break;
                }
                text.setLength(0);
            }
        }
        return feed;
    }

    private static java.util.Date parseDate(String value) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
        // lets English day and month names parse under any device locale. A failed parse yields
        // null rather than aborting the feed.
        try {
            return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
