package com.zalrolix.calendar.mode;

import java.util.Comparator;

/**
 * Ascending by sortIndex; 2 against 5 gives -3, so 2 sorts first.
 */
public final class SentimentSortIndexComparator implements Comparator<LayoutTemplateManager.Sentiment> {
    @Override
    public final int compare(LayoutTemplateManager.Sentiment sentiment1, LayoutTemplateManager.Sentiment sentiment2) {
        return sentiment1.sortIndex - sentiment2.sortIndex;
    }
}
