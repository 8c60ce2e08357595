/*
 * RssReader fills this container. getRssItems hands out the live list, so items are appended and
 * read in document order.
 */
package br.com.prilafen.tdjakes.adapter;

import java.util.ArrayList;

/** The items of a feed, in the feed's order. */
public class RssFeed {
    private final ArrayList<RssItem> rssItems = new ArrayList<>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
