package model;

import java.util.ArrayList;

/**
 * A state or province of an address form: its code ("CA", "Coah."), its name, and the cities that
 * the form offers for it (empty when the city is typed in).
 */
public class StateInfo {
    public String code;
    public String name;
    public ArrayList<String> cities;

    public StateInfo(String code, String name, ArrayList<String> cities) {
        this.code = code;
        this.name = name;
        this.cities = cities;
    }
}
