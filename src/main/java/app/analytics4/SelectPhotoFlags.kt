/*
 * Global mutable flags for select-photo dialog, flow and overlay state.
 */
package app.analytics4

object SelectPhotoFlags {
  @JvmField
  var isDialogShowing: Boolean = false
  @JvmField
  var isFlowRunning: Boolean = false
  @JvmField
  var isOverlaySuppressed: Boolean = false
}
