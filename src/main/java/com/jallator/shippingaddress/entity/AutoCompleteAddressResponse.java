package com.jallator.shippingaddress.entity;

import java.util.List;

/**
 * The street auto-complete answer, read by GSON: its suggestions, or null when it has none.
 */
public class AutoCompleteAddressResponse {

    public List<AutoCompleteAddress> suggestions;

    public List<AutoCompleteAddress> getSuggestions() {
        return suggestions;
    }
}
