/*
 * Grid view listener that adds no handlers of its own.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

public final class EmptyGridListener implements CALDragGridViewNew.GridViewListener {
}
