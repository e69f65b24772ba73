/*
 * Tracks a box-selection click only when the text exactly matches a plan label; any other text
 * sends nothing.
 */
package app.analytics4

import app.analytics.events.AmpliHolder
import app.analytics.events.StorageBoxSelectBoxSelectionClickedEvent
import app.analytics.events.StorageBoxSelectBoxSelectionClickedEvent.SelectBoxSelectionPlan

object BoxOptionTracker {

  @JvmStatic
  fun trackBoxOption(boxOption: String) {
    val boxOptionEvent =
      SelectBoxSelectionPlan.values()
        .find { it.label == boxOption }

    if (boxOptionEvent != null) {
      // Sends box_option set to the matched label.
      AmpliHolder.ampli.track(
        StorageBoxSelectBoxSelectionClickedEvent(
          mapOf("box_option" to boxOptionEvent.label),
          null,
        ),
      )
    }
  }
}
