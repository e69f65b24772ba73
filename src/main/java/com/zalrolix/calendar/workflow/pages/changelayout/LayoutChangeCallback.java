/*
 * An interface with no methods, so implementing it adds no behaviour.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

public interface LayoutChangeCallback {
}
