/*
 * Wraps a news item and formats it for sharing as its title, a newline, then its link. String
 * concatenation writes "null" for a missing part.
 */
package com.evsario.odp.beeline.ui.formatter;

import com.evsario.ussdmenu.data.NewsItem;

public class NewsForShare implements ObjectAsString {

    NewsItem newsItem;

    public NewsForShare(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    @Override
    public String getFormattedString() {

        String formattedString = newsItem.getTitle()
                + "\n"
                + newsItem.getLink();

        return formattedString;
    }

}
