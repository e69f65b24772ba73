package app.analytics4

/**
 * These are exposed to Java as static fields, and every flag starts false.
 */
object SelectPhotoFlags {
  @JvmField
  var featureOne: Boolean = false
  @JvmField
  var featureTwo: Boolean = false
  @JvmField
  var featureThree: Boolean = false
}
