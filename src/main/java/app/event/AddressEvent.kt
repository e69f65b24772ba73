package app.event

/**
 * The first address line is required. The second line may be null.
 * The no-argument form is the address screen's UI event: type picks the action (0 loading,
 * 1 toast, 2 message dialog, 3/5/8 warning dialog, 4 address done), active its flag, title and
 * message the texts.
 */
class AddressEvent(var addressLine1: String, var addressLine2: String?) : Event() {
    @JvmField
    var type: Int = 0

    @JvmField
    var active: Boolean = false

    @JvmField
    var title: String? = null

    @JvmField
    var message: String? = null

    constructor() : this("", null)
}
