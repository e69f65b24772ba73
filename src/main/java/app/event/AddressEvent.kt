package app.event

/**
 * The first address line is required. The second line may be null.
 */
class AddressEvent(var addressLine1: String, var addressLine2: String?) : Event()
