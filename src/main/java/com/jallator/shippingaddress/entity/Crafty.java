package com.jallator.shippingaddress.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A UK postcode lookup result (Crafty Clicks, through the shop server): the postcode, its town and
 * the delivery points (addresses) at it. Gson fills it from the reply's "info" object.
 */
public class Crafty {
    public String postcode;
    public String town;
    public String postal_county;
    public String traditional_county;
    public int delivery_point_count;
    public List<DeliverPoint> delivery_points = new ArrayList<>();

    /** One address at the postcode. */
    public static class DeliverPoint {
        public String organisation_name;
        public String department_name;
        public String line_1;
        public String line_2;
        public String line_3;
    }
}
