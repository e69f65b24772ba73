package config

/**
 * Photo-source flags of the gallery. The select-photo view sets them for the product being
 * designed; the photo sources read them to leave PNG or WebP photos out.
 */
object FeatureFlags {
    /** The product can't print PNG photos. */
    @JvmField
    var noPng = false

    /** The product can't print WebP photos. */
    @JvmField
    var noWebp = false

    /** Cleared whenever a select-photo view starts. */
    @JvmField
    var active = false
}
