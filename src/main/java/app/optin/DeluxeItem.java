package app.optin;

import model.LabelledItem;

/**
 * An option row of the deluxe canvas designer (a depth or a size with its price).
 */
public class DeluxeItem extends LabelledItem {
}
