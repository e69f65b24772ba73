/*
 * Maps roles to variant names; registered as "CanvasShipping", its baseline feeds canvas_ship in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class CanvasShippingMap extends HashMap<String, String> {

    public CanvasShippingMap() {
        put("default", "DefaultCanvasShipFree");
        put("baseline", "CanvasShipFree");
        put("variation1", "CanvasShipPaid");
    }
}
