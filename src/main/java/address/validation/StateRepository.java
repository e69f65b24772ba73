/*
 * Supplies lists of StateInfo entries for address forms, either parsed from a JSON object keyed by
 * region code or built from fixed tables for Canada, Mexico, and, depending on LocaleHelper, the
 * US or Italy. The setters run parseStates and store the result in two static fields. The getters
 * return those fields and, when a field is null, fill it from a fixed table so later calls reuse
 * the same list. parseStates sorts each city list with CaseInsensitiveComparator and, unless
 * LocaleHelper.isES() is true, sorts the entries with StateOrderComparator.
 */
package address.validation;

import android.util.Log;

import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import model.StateInfo;
import app.core3.AppState;
import app.core3.LocaleHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StateRepository {
    /**
     * Holds the list stored by setOutsideStateList or the default table cached by getStateList. It
     * is null until either of them runs, and is set back to null when parsing fails.
     */
    public static List<StateInfo> outsideStateList;
    /**
     * Holds the list stored by setOutsideProvincesList or the Canadian table cached by
     * getOutsideProvincesList. It is null until either of them runs, and again after a failed
     * parse.
     */
    public static List<StateInfo> outsideProvincesList;

    /**
     * Builds one StateInfo per top-level key, using the key as the code, the nested "name" as the
     * name and the nested "cities" array as the city list. Returns null, not an empty list, when
     * json is null or when any key's value is not a JSON object, so one bad entry discards
     * everything already parsed. An empty object yields an empty list.
     */
    public static ArrayList parseStates(JSONObject json) {
        if(json == null) {
            Log.e("StateEntry", "parseStates--->json=null!");
            return null;
        }

        ArrayList states = new ArrayList();
        // The order of keys is whatever JSONObject.keys() yields, so without the sort below the
        // entry order is not fixed by the input text.
        Iterator keys = json.keys();
        while(keys.hasNext()){
            String code = (String)keys.next();
            JSONObject stateJson = null;
            try {
                stateJson = json.getJSONObject(code);
            }
            catch(Exception exception) {
                exception.printStackTrace();
                return null;
            }
            // optString yields an empty string when "name" is absent, so the entry is still added
            // with a blank name.
            String name = stateJson.optString("name");
            ArrayList cities = new ArrayList();
            JSONArray cityArray = null;
            try {
                // A missing or non-array "cities" value is only logged. cityArray then stays null
                // and the loop below reads nothing, so that state gets an empty city list.
                cityArray = stateJson.getJSONArray("cities");
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }

            // Putting the null check in the loop condition lets the missing-array case fall
            // through without a separate branch.
            for(int i = 0; cityArray != null && i < cityArray.length(); ++i) {
                try {
                    cities.add(cityArray.getString(i));
                }
                catch(JSONException jsonException) {
                    // An element that getString rejects is skipped, and the rest of the array is
                    // still read.
                    jsonException.printStackTrace();
                }
            }

            // The sort ignores case, so for example ["fpo", "APO", "Dpo"] becomes ["APO", "Dpo",
            // "fpo"].
            Collections.sort(cities, new CaseInsensitiveComparator());
            Log.d("StateEntry", "parseStates--->" + code + ", " + name);
            // The code keeps the JSON key exactly as written, with no trimming or change of case.
            states.add(new StateInfo(code, name, cities));
        }

        // When LocaleHelper.isES() is true, the entries keep key iteration order. Otherwise
        // StateOrderComparator puts entries with no cities first, with each group ordered by code.
        if(!LocaleHelper.isES()) {
            Collections.sort(states, new StateOrderComparator());
        }

        return states;
    }

    /**
     * Returns a new list of thirteen Canadian codes on each call, and backs
     * getOutsideProvincesList when nothing has been stored. Every entry is passed the same
     * noCities list instance.
     */
    public static List<StateInfo> getDefaultStateCAList() {
        ArrayList noCities = new ArrayList();
        ArrayList states = new ArrayList();
        states.add(new StateInfo("AB", "Alberta", noCities));
        states.add(new StateInfo("BC", "British Columbia", noCities));
        states.add(new StateInfo("MB", "Manitoba", noCities));
        states.add(new StateInfo("NB", "New Brunswick", noCities));
        states.add(new StateInfo("NL", "Newfoundland and Labrador", noCities));
        states.add(new StateInfo("NS", "Nova Scotia", noCities));
        states.add(new StateInfo("NT", "Northwest Territories", noCities));
        states.add(new StateInfo("NU", "Nunavut", noCities));
        states.add(new StateInfo("ON", "Ontario", noCities));
        states.add(new StateInfo("PE", "Prince Edward Island", noCities));
        states.add(new StateInfo("QC", "Quebec", noCities));
        states.add(new StateInfo("SK", "Saskatchewan", noCities));
        states.add(new StateInfo("YT", "Yukon", noCities));
        return states;
    }

    /**
     * Chooses a fixed table by locale, checking the US first and then Italy; any other locale gets
     * an empty list. Both non-empty tables start with a placeholder entry whose code and name are
     * both the R.string.shippingaddress_state text and whose city list is null, unlike the empty
     * list the real entries get.
     */
    public static List<StateInfo> getDefaultStateList() {
        ArrayList noCities = new ArrayList();
        ArrayList states = new ArrayList();
        if(LocaleHelper.isUS()) {
            // Reads the resource through AppState.getApplication(), so the application object must
            // already be available when a US or Italian locale is active.
            String placeholder = AppState.getApplication().getString(R.string.shippingaddress_state);
            states.add(new StateInfo(placeholder, placeholder, null));
            states.add(new StateInfo("AL", "Alabama", noCities));
            states.add(new StateInfo("AK", "Alaska", noCities));
            states.add(new StateInfo("AZ", "Arizona", noCities));
            states.add(new StateInfo("AR", "Arkansas", noCities));
            states.add(new StateInfo("CA", "California", noCities));
            states.add(new StateInfo("CO", "Colorado", noCities));
            states.add(new StateInfo("CT", "Connecticut", noCities));
            states.add(new StateInfo("DE", "Delaware", noCities));
            states.add(new StateInfo("DC", "District of Columbia", noCities));
            states.add(new StateInfo("FL", "Florida", noCities));
            states.add(new StateInfo("GA", "Georgia", noCities));
            states.add(new StateInfo("HI", "Hawaii", noCities));
            states.add(new StateInfo("ID", "Idaho", noCities));
            states.add(new StateInfo("IL", "Illinois", noCities));
            states.add(new StateInfo("IN", "Indiana", noCities));
            states.add(new StateInfo("IA", "Iowa", noCities));
            states.add(new StateInfo("KS", "Kansas", noCities));
            states.add(new StateInfo("KY", "Kentucky", noCities));
            states.add(new StateInfo("LA", "Louisiana", noCities));
            states.add(new StateInfo("ME", "Maine", noCities));
            states.add(new StateInfo("MD", "Maryland", noCities));
            states.add(new StateInfo("MA", "Massachusetts", noCities));
            states.add(new StateInfo("MI", "Michigan", noCities));
            states.add(new StateInfo("MN", "Minnesota", noCities));
            states.add(new StateInfo("MS", "Mississippi", noCities));
            states.add(new StateInfo("MO", "Missouri", noCities));
            states.add(new StateInfo("MT", "Montana", noCities));
            states.add(new StateInfo("NE", "Nebraska", noCities));
            states.add(new StateInfo("NV", "Nevada", noCities));
            states.add(new StateInfo("NH", "New Hampshire", noCities));
            states.add(new StateInfo("NJ", "New Jersey", noCities));
            states.add(new StateInfo("NM", "New Mexico", noCities));
            states.add(new StateInfo("NY", "New York", noCities));
            states.add(new StateInfo("NC", "North Carolina", noCities));
            states.add(new StateInfo("ND", "North Dakota", noCities));
            states.add(new StateInfo("OH", "Ohio", noCities));
            states.add(new StateInfo("OK", "Oklahoma", noCities));
            states.add(new StateInfo("OR", "Oregon", noCities));
            states.add(new StateInfo("PA", "Pennsylvania", noCities));
            states.add(new StateInfo("PR", "Puerto Rico", noCities));
            states.add(new StateInfo("PW", "Palau", noCities));
            states.add(new StateInfo("RI", "Rhode Island", noCities));
            states.add(new StateInfo("SC", "South Carolina", noCities));
            states.add(new StateInfo("SD", "South Dakota", noCities));
            states.add(new StateInfo("TN", "Tennessee", noCities));
            states.add(new StateInfo("TX", "Texas", noCities));
            states.add(new StateInfo("UT", "Utah", noCities));
            states.add(new StateInfo("VT", "Vermont", noCities));
            states.add(new StateInfo("VA", "Virginia", noCities));
            states.add(new StateInfo("WA", "Washington", noCities));
            states.add(new StateInfo("WV", "West Virginia", noCities));
            states.add(new StateInfo("WI", "Wisconsin", noCities));
            states.add(new StateInfo("WY", "Wyoming", noCities));
            // Each of the three military codes gets its own list of the same three city strings.
            // This makes them the only US entries with non-empty cities.
            ArrayList americasCities = new ArrayList();
            americasCities.add("APO");
            americasCities.add("DPO");
            americasCities.add("FPO");
            states.add(new StateInfo("AA", "Armed Forces Americas", americasCities));
            ArrayList europeCities = new ArrayList();
            europeCities.add("APO");
            europeCities.add("DPO");
            europeCities.add("FPO");
            states.add(new StateInfo("AE", "Armed Forces Europe", europeCities));
            ArrayList pacificCities = new ArrayList();
            pacificCities.add("APO");
            pacificCities.add("DPO");
            pacificCities.add("FPO");
            states.add(new StateInfo("AP", "Armed Forces Pacific", pacificCities));
        }
        else if(LocaleHelper.isIT()) {
            // Uses the same placeholder as the US branch, followed by the Italian entries in the
            // listed order. Nothing in this method re-sorts the table.
            String placeholder = AppState.getApplication().getString(R.string.shippingaddress_state);
            states.add(new StateInfo(placeholder, placeholder, null));
            states.add(new StateInfo("AG", "Agrigento", noCities));
            states.add(new StateInfo("AL", "Alessandria", noCities));
            states.add(new StateInfo("AN", "Ancona", noCities));
            states.add(new StateInfo("AO", "Aosta", noCities));
            states.add(new StateInfo("AR", "Arezzo", noCities));
            states.add(new StateInfo("AP", "Ascoli Piceno", noCities));
            states.add(new StateInfo("AT", "Asti", noCities));
            states.add(new StateInfo("AV", "Avellino", noCities));
            states.add(new StateInfo("BA", "Bari", noCities));
            states.add(new StateInfo("BT", "Barletta-Andria-Trani", noCities));
            states.add(new StateInfo("BL", "Belluno", noCities));
            states.add(new StateInfo("BN", "Benevento", noCities));
            states.add(new StateInfo("BG", "Bergamo", noCities));
            states.add(new StateInfo("BI", "Biella", noCities));
            states.add(new StateInfo("BO", "Bologna", noCities));
            states.add(new StateInfo("BZ", "South Tyrol", noCities));
            states.add(new StateInfo("BS", "Brescia", noCities));
            states.add(new StateInfo("BR", "Brindisi", noCities));
            states.add(new StateInfo("CA", "Cagliari", noCities));
            states.add(new StateInfo("CL", "Caltanissetta", noCities));
            states.add(new StateInfo("CB", "Campobasso", noCities));
            states.add(new StateInfo("CI", "Carbonia-Iglesias", noCities));
            states.add(new StateInfo("CE", "Caserta", noCities));
            states.add(new StateInfo("CT", "Catania", noCities));
            states.add(new StateInfo("CZ", "Catanzaro", noCities));
            states.add(new StateInfo("CH", "Chieti", noCities));
            states.add(new StateInfo("CO", "Como", noCities));
            states.add(new StateInfo("CS", "Cosenza", noCities));
            states.add(new StateInfo("CR", "Cremona", noCities));
            states.add(new StateInfo("KR", "Crotone", noCities));
            states.add(new StateInfo("CN", "Cuneo", noCities));
            states.add(new StateInfo("EN", "Enna", noCities));
            states.add(new StateInfo("FM", "Fermo", noCities));
            states.add(new StateInfo("FE", "Ferrara", noCities));
            states.add(new StateInfo("FI", "Florence", noCities));
            states.add(new StateInfo("FG", "Foggia", noCities));
            states.add(new StateInfo("FC", "Forl\u00ec-Cesena", noCities));
            states.add(new StateInfo("FR", "Frosinone", noCities));
            states.add(new StateInfo("GE", "Genoa", noCities));
            states.add(new StateInfo("GO", "Gorizia", noCities));
            states.add(new StateInfo("GR", "Grosseto", noCities));
            states.add(new StateInfo("IM", "Imperia", noCities));
            states.add(new StateInfo("IS", "Isernia", noCities));
            states.add(new StateInfo("SP", "La Spezia", noCities));
            states.add(new StateInfo("AQ", "L\'Aquila", noCities));
            states.add(new StateInfo("LT", "Latina", noCities));
            states.add(new StateInfo("LE", "Lecce", noCities));
            states.add(new StateInfo("LC", "Lecco", noCities));
            states.add(new StateInfo("LI", "Livorno", noCities));
            states.add(new StateInfo("LO", "Lodi", noCities));
            states.add(new StateInfo("LU", "Lucca", noCities));
            states.add(new StateInfo("MC", "Macerata", noCities));
            states.add(new StateInfo("MN", "Mantua", noCities));
            states.add(new StateInfo("MS", "Massa and Carrara", noCities));
            states.add(new StateInfo("MT", "Matera", noCities));
            states.add(new StateInfo("VS", "Medio Campidano", noCities));
            states.add(new StateInfo("ME", "Messina", noCities));
            states.add(new StateInfo("MI", "Milan", noCities));
            states.add(new StateInfo("MO", "Modena", noCities));
            states.add(new StateInfo("MB", "Monza and Brianza", noCities));
            states.add(new StateInfo("NA", "Naples", noCities));
            states.add(new StateInfo("NO", "Novara", noCities));
            states.add(new StateInfo("NU", "Nuoro", noCities));
            states.add(new StateInfo("OG", "Ogliastra", noCities));
            states.add(new StateInfo("OT", "Olbia-Tempio", noCities));
            states.add(new StateInfo("OR", "Oristano", noCities));
            states.add(new StateInfo("PD", "Padua", noCities));
            states.add(new StateInfo("PA", "Palermo", noCities));
            states.add(new StateInfo("PR", "Parma", noCities));
            states.add(new StateInfo("PV", "Pavia", noCities));
            states.add(new StateInfo("PG", "Perugia", noCities));
            states.add(new StateInfo("PU", "Pesaro and Urbino", noCities));
            states.add(new StateInfo("PE", "Pescara", noCities));
            states.add(new StateInfo("PC", "Piacenza", noCities));
            states.add(new StateInfo("PI", "Pisa", noCities));
            states.add(new StateInfo("PT", "Pistoia", noCities));
            states.add(new StateInfo("PN", "Pordenone", noCities));
            states.add(new StateInfo("PZ", "Potenza", noCities));
            states.add(new StateInfo("PO", "Prato", noCities));
            states.add(new StateInfo("RG", "Ragusa", noCities));
            states.add(new StateInfo("RA", "Ravenna", noCities));
            states.add(new StateInfo("RC", "Reggio Calabria", noCities));
            states.add(new StateInfo("RE", "Reggio Emilia", noCities));
            states.add(new StateInfo("RI", "Rieti", noCities));
            states.add(new StateInfo("RN", "Rimini", noCities));
            states.add(new StateInfo("RM", "Rome", noCities));
            states.add(new StateInfo("RO", "Rovigo", noCities));
            states.add(new StateInfo("SA", "Salerno", noCities));
            states.add(new StateInfo("SS", "Sassari", noCities));
            states.add(new StateInfo("SV", "Savona", noCities));
            states.add(new StateInfo("SI", "Siena", noCities));
            states.add(new StateInfo("SO", "Sondrio", noCities));
            states.add(new StateInfo("SR", "Syracuse", noCities));
            states.add(new StateInfo("TA", "Taranto", noCities));
            states.add(new StateInfo("TE", "Teramo", noCities));
            states.add(new StateInfo("TR", "Terni", noCities));
            states.add(new StateInfo("TP", "Trapani", noCities));
            states.add(new StateInfo("TN", "Trentino", noCities));
            states.add(new StateInfo("TV", "Treviso", noCities));
            states.add(new StateInfo("TS", "Trieste", noCities));
            states.add(new StateInfo("TO", "Turin", noCities));
            states.add(new StateInfo("UD", "Udine", noCities));
            states.add(new StateInfo("VA", "Varese", noCities));
            states.add(new StateInfo("VE", "Venice", noCities));
            states.add(new StateInfo("VB", "Verbano-Cusio-Ossola", noCities));
            states.add(new StateInfo("VC", "Vercelli", noCities));
            states.add(new StateInfo("VR", "Verona", noCities));
            states.add(new StateInfo("VV", "Vibo Valentia", noCities));
            states.add(new StateInfo("VI", "Vicenza", noCities));
            states.add(new StateInfo("VT", "Viterbo", noCities));
        }

        return states;
    }

    /**
     * Returns a new Mexican table on each call. Codes here are abbreviations with periods and
     * spaces, such as "Edo. Méx.", so callers cannot assume two-letter codes.
     */
    public static List<StateInfo> getDefaultStateMXList() {
        ArrayList noCities = new ArrayList();
        ArrayList states = new ArrayList();
        states.add(new StateInfo("Ags.", "Aguascalientes", noCities));
        states.add(new StateInfo("B.C.", "Baja California", noCities));
        states.add(new StateInfo("B.C.S.", "Baja California Sur", noCities));
        states.add(new StateInfo("Camp.", "Campeche", noCities));
        states.add(new StateInfo("Chis.", "Chiapas", noCities));
        states.add(new StateInfo("Chih.", "Chihuahua", noCities));
        // CDMX is the only entry given a city, the single string "MEXICO".
        ArrayList capitalCities = new ArrayList();
        capitalCities.add("MEXICO");
        states.add(new StateInfo("CDMX", "Ciudad de México", capitalCities));
        // Every entry from Coahuila to Zacatecas is passed this one empty list instance rather
        // than a list of its own.
        ArrayList remainingCities = new ArrayList();
        states.add(new StateInfo("Coah.", "Coahuila", remainingCities));
        states.add(new StateInfo("Col.", "Colima", remainingCities));
        states.add(new StateInfo("Dgo.", "Durango", remainingCities));
        states.add(new StateInfo("Gto.", "Guanajuato", remainingCities));
        states.add(new StateInfo("Gro.", "Guerrero", remainingCities));
        states.add(new StateInfo("Hgo.", "Hidalgo", remainingCities));
        states.add(new StateInfo("Jal.", "Jalisco", remainingCities));
        states.add(new StateInfo("Edo. Méx.", "México", remainingCities));
        states.add(new StateInfo("Mich.", "Michoacán", remainingCities));
        states.add(new StateInfo("Mor.", "Morelos", remainingCities));
        states.add(new StateInfo("Nay.", "Nayarit", remainingCities));
        states.add(new StateInfo("N.L.", "Nuevo León", remainingCities));
        states.add(new StateInfo("Oax.", "Oaxaca", remainingCities));
        states.add(new StateInfo("Pue.", "Puebla", remainingCities));
        states.add(new StateInfo("Qro.", "Querétaro", remainingCities));
        states.add(new StateInfo("Q. Roo", "Quintana Roo", remainingCities));
        states.add(new StateInfo("S.L.P.", "San Luis Potosí", remainingCities));
        states.add(new StateInfo("Sin.", "Sinaloa", remainingCities));
        states.add(new StateInfo("Son.", "Sonora", remainingCities));
        states.add(new StateInfo("Tab.", "Tabasco", remainingCities));
        states.add(new StateInfo("Tamps.", "Tamaulipas", remainingCities));
        states.add(new StateInfo("Tlax.", "Tlaxcala", remainingCities));
        states.add(new StateInfo("Ver.", "Veracruz", remainingCities));
        states.add(new StateInfo("Yuc.", "Yucatán", remainingCities));
        states.add(new StateInfo("Zac.", "Zacatecas", remainingCities));
        return states;
    }

    /**
     * Falls back to the Canadian table when nothing is stored, including after
     * setOutsideProvincesList has stored null from a failed parse. It caches that table in the
     * field, so later calls return the same list object.
     */
    public static List<StateInfo> getOutsideProvincesList() {
        if(StateRepository.outsideProvincesList == null) {
            StateRepository.outsideProvincesList = StateRepository.getDefaultStateCAList();
        }

        return StateRepository.outsideProvincesList;
    }

    /**
     * Returns the stored field as it is, with no fallback, so the result can be null. getStateList
     * is the variant that fills in a default.
     */
    public static List<StateInfo> getOutsideStateList() {
        return StateRepository.outsideStateList;
    }

    public static List<StateInfo> getStateList() {
        // getOutsideStateList returns this same field, so this step leaves a null field null. The
        // locale default comes from the next check.
        if(StateRepository.outsideStateList == null) {
            StateRepository.outsideStateList = StateRepository.getOutsideStateList();
        }

        // The default is built for the locale in effect at the first call and then cached. A later
        // locale change does not rebuild it unless setOutsideStateList assigns the field again.
        if(StateRepository.outsideStateList == null) {
            StateRepository.outsideStateList = StateRepository.getDefaultStateList();
        }

        return StateRepository.outsideStateList;
    }

    /**
     * Replaces any stored list. A null or malformed json stores null, which makes the next
     * getOutsideProvincesList call fall back to the Canadian table.
     */
    public static void setOutsideProvincesList(JSONObject json) {
        StateRepository.outsideProvincesList = StateRepository.parseStates(json);
    }

    /**
     * Replaces any stored list. If parseStates returns null, getStateList rebuilds the locale
     * default, while getOutsideStateList returns that null.
     */
    public static void setOutsideStateList(JSONObject json) {
        StateRepository.outsideStateList = StateRepository.parseStates(json);
    }

    /**
     * Orders city strings alphabetically without regard to case. Both arguments must be Strings,
     * or the cast throws ClassCastException.
     */
    public static final class CaseInsensitiveComparator implements Comparator {
        @Override
        public final int compare(Object object0, Object object1) {
            return ((String)object0).compareToIgnoreCase(((String)object1));
        }
    }

    // Entries without cities sort before entries with cities, then by code.
    public static final class StateOrderComparator implements Comparator {
        @Override
        public final int compare(Object object0, Object object1) {
            StateInfo first = (StateInfo)object0;
            StateInfo second = (StateInfo)object1;
            // A null city list and an empty one are treated alike. For entries ON with no cities,
            // AA with cities ["APO"] and AB with an empty list, this check and the next place ON
            // and AB before AA, and the code comparison then gives AB, ON, AA.
            if(first.cities != null && first.cities.size() > 0 && (second.cities == null || second.cities.size() == 0)) {
                return 1;
            }

            if(second.cities != null && second.cities.size() > 0 && (first.cities == null || first.cities.size() == 0)) {
                return -1;
            }

            // An entry pair that both have cities, or that both have none, ends in the same
            // case-insensitive code comparison. So "ab" and "AB" compare as equal and keep their
            // relative order, because Collections.sort is stable.
            if(first.cities != null && first.cities.size() > 0 && second.cities != null && second.cities.size() > 0) {
                return first.code.compareToIgnoreCase(second.code);
            }

            return first.code.compareToIgnoreCase(second.code);
        }
    }
}
