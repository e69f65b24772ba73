/*
 * Records one screen orientation reading, kept in FormSession's orientation session list.
 */
package app.analytics.model

/**
 * The timestamp defaults to 0, and the orientation and id default to null.
 */
data class ScreenOrientationSession(
  var screen_orientation_timestamp: Long=0,
  var screen_orientation: String?=null,
  var screen_orientation_session_id: String?=null
)
