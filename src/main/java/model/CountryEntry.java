package model;

import java.util.ArrayList;

/**
 * A country of the address form: the code sent with the address ("be", "nl"; empty for the shop's
 * own country), its shown name, and the ZIP codes it does not ship to (null for none).
 */
public class CountryEntry {
    public String requestCode;
    public String name;
    public ArrayList<String> blockZips;

    public CountryEntry(String requestCode, String name, ArrayList<String> blockZips) {
        this.requestCode = requestCode;
        this.name = name;
        this.blockZips = blockZips;
    }
}
