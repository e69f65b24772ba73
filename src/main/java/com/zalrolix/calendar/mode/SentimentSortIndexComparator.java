package com.zalrolix.calendar.mode;

import java.util.Comparator;

/**
 * Ascending by order; 2 against 5 gives -3, so 2 sorts first.
 */
public final class SentimentSortIndexComparator implements Comparator<LayoutTemplateManager.Sentiment> {
    @Override
    public final int compare(LayoutTemplateManager.Sentiment sentiment1, LayoutTemplateManager.Sentiment sentiment2) {
        return sentiment1.order - sentiment2.order;
    }
}
