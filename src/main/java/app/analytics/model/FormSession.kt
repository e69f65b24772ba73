package app.analytics.model

/**
 * Data model for a form screen session
 */

data class FormSession (
  var form_session_id                           : String?                           = null,
  var submission_type                           : String?                           = null,
  var submission_timestamp                      : Long?                             = null,
  var screen_start_timestamp                    : Long?                             = null,
  var screen_stop_timestamp                     : Long?                             = null,
  var ms_screen_total_time                      : Int?                              = null,
  var screen_name                               : String?                           = null,
  var is_rooted                                 : Boolean?                          = null,
  var is_gyroscope                              : Boolean?                          = null,
  var is_device_motion                          : Boolean?                          = null,
  var is_magnetometer                           : Boolean?                          = null,
  var is_accelerometer                          : Boolean?                          = null,
  var touch_location_coordinates                : ArrayList<TouchCoordinate>?       = null,
  var login_sessions                            : ArrayList<Any>?                   = null,
  var input_sessions                            : ArrayList<InputSession>?          = null,
  var spinner_sessions                          : ArrayList<SpinnerSession>?        = null,
  var button_sessions                           : ArrayList<ButtonSession>?         = null,
  var text_sessions                             : ArrayList<TextViewSession>?       = null,
  var image_sessions                            : ArrayList<ImageViewSession>?      = null,
  var compound_button_sessions                  : ArrayList<CompoundButtonSession>? = null,
  var progressbar_sessions                      : ArrayList<ProgressbarSession>?    = null,
  var battery_sessions                          : ArrayList<BatterySession>?        = null,
  var screen_orientation_sessions               : ArrayList<ScreenOrientationSession>? = null
)
