/*
 * Holds one address suggestion: street, secondary line, city, state, ZIP and an entries count.
 */
package com.jallator.shippingaddress.entity;

public class AutoCompleteAddress {

    public String street_line;
    public String secondary;
    public String city;
    public String state;
    public String zipcode;
    public int entries;

}
