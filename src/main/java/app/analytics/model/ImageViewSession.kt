package app.analytics.model

/**
 * Data model for listening to User Actions on ImageView
 */
data class ImageViewSession (
  var image_view_session_id                     : String?                           = null ,
  var image_view_tap_timestamp                  : Long =0L                                    ,
  var image_view_description                    : String?                           = null ,
  var element_id                                : Int=0                                    ,
  var view_type                                 : String?                           = null ,
  var x_coordinate                              : Double?                           = null ,
  var y_coordinate                              : Double?                           = null ,

  var screen_x_coordinate                       : Double?                           = null ,
  var screen_y_coordinate                       : Double?                           = null ,
  var height                                    : Int?                              = null ,
  var width                                     : Int?                              = null
)
