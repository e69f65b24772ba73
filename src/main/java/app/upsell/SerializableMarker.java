/*
 * Empty serializable class with no fields or behaviour of its own.
 */
package app.upsell;

import java.io.Serializable;

public final class SerializableMarker implements Serializable {
}
