package com.jallator.shippingaddress.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Server settings of the correctional-facility address rule: whether the rule is on
 * (switch_setting 1), the title, banner and check points shown on the inmate address page. Gson
 * fills it from the config JSON.
 */
public class CorrectionalFacility {
    public int switch_setting;
    public String title;
    public Banner banner;
    public List<String> check_points = new ArrayList<>();

    /** A coloured notice at the top of the page. */
    public static class Banner {
        public String content;
        public String color;
        public String background_color;
    }
}
