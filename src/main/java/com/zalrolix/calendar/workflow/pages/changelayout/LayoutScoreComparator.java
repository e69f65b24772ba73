/*
 * Orders template layouts by scores looked up by layout identifier, lowest score first. Ties are
 * broken by the numeric template id.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import com.zalrolix.calendar.mode.TemplateLayout;

import java.util.Comparator;
import java.util.HashMap;

/**
 * sort by layout's calculated grade
 */
public final class LayoutScoreComparator implements Comparator {

    public final HashMap scores;

    public LayoutScoreComparator(HashMap scores) {
        this.scores = scores;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        TemplateLayout template1 = (TemplateLayout) obj1;
        TemplateLayout template2 = (TemplateLayout) obj2;
        String key1 = template1.getIdentifier();
        String key2 = template2.getIdentifier();
        // Every identifier must have a Float in the map, or unboxing the null throws. A lower
        // score sorts first.
        int result = Float.compare((Float) scores.get(key1), (Float) scores.get(key2));
        if (result == 0) {
            // Template ids "12" and "7" give 12 - 7 = 5, so "7" comes first. If either id is not a
            // number, the exception is printed and the tie stays 0.
            try {
                // equal grades: order by template id
                result = Integer.parseInt(template1.templateId) - Integer.parseInt(template2.templateId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
