package app.analytics.model

/**
 * Data model for listening to User Actions on Inputs like EditText
 */

data class InputSession (

  var input_session_id                          : String?                            = null   ,
  var element_id                                : Int                                = 0      ,
  var input_session_start_timestamp             : Long                               = 0      ,
  var focus_start_timestamp                     : Long                               = 0      ,
  var focus_stop_timestamp                      : Long                               = 0      ,
  var focus_method                              : String?                            = null   ,
  var is_pasted                                 : Boolean                            = false  ,
  var is_hardware_keyboard                      : Boolean?                           = false  ,
  var view_type                                 : String?                            = null,
  var threshold                                 : Int?                               = null,
  var epoch_autofill                            : ArrayList<Long>?                   = null,
  var autofilled_item_indices                   : ArrayList<Int>?                    = null,
  var autofilled_item_coordinates               : ArrayList<AutofillItemCoordinate>? = null,
  var first_character_timestamp                 : Long =0                                    ,
  var last_character_timestamp                  : Long =0                                    ,
  var all_epoch_input_keys                      : ArrayList<Long>                    = arrayListOf<Long>(),
  var epoch_input_keys                          : ArrayList<Long>                    = arrayListOf<Long>(),
  var ms_difference_between_characters          : ArrayList<Int>                     = arrayListOf<Int>(),
  var all_ms_difference_between_characters      : ArrayList<Int>                     = arrayListOf<Int>(),
  var epoch_deletions                           : ArrayList<Long>                    = arrayListOf<Long>(),
  var input_length                              : Int                                = 0,
  var number_of_keys_tapped                     : Int                                = 0,
  var current_ms_per_character                  : Float                              = 0f,
  var ms_total_time_focused                     : Int                                = 0,
  var height                                    : Int?                               = null   ,
  var width                                     : Int?                               = null

)
