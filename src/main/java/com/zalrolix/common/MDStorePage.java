package com.zalrolix.common;

/**
 * A store page named after a catalog feed page ("Gifts" for the feed page "feedGifts").
 */
public final class MDStorePage {

    private final String name;

    public MDStorePage(String name) {
        this.name = name;
    }

    /** The name of the store's list page for this feed page. */
    public String getListPageName() {
        return name;
    }
}
