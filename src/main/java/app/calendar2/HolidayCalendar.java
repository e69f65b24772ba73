/*
 * Holds holiday groups, each mapped to its list of dates, with their selection state and one group
 * for the user's own events. fromJson builds a calendar from the full form that toJsonWithDates
 * writes. toJson writes only selected entries as "date|name" strings keyed by group title. Groups
 * are keyed by title and dates by date plus name; mergeSelections uses this to match another
 * calendar's selections, and addHoliday uses it to find an event to replace. Most methods change
 * the stored map and lists in place, while copyWith makes an independent deep copy.
 */
package app.calendar2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.core3.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.tracking.CartOrUpsellMatcher;

public final class HolidayCalendar {
    /**
     * A single shared instance; every holder of it shares the same mutable map.
     */
    public static final HolidayCalendar EMPTY = new HolidayCalendar(new HashMap<>());
    /**
     * Chosen once when the class loads: month first ("MM-dd-yyyy") for the US, day first
     * ("dd-MM-yyyy") elsewhere.
     */
    public static final SimpleDateFormat displayDateFormat;
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Resolved from resources once when the class loads; getCustomEvents uses it as the custom
     * group's title and addHoliday as each new event's title.
     */
    public static final String customEventsTitle;
    /**
     * Keys are compared by title only. The lists are the stored ones, which getCustomEvents and
     * toJson sort and addHoliday changes in place.
     */
    public Map<HolidayGroup, List<HolidayDate>> holidays;
    static {
        customEventsTitle = LocaleHelper.getString(R.string.cal_TXT_CUSTOM_EVENTS);
        displayDateFormat = LocaleHelper.isUS() ?
                new SimpleDateFormat("MM-dd-yyyy") : new SimpleDateFormat("dd-MM-yyyy");
    }

    /**
     * Keeps the given map itself rather than a copy, so changes made through either reference show
     * in both.
     */
    public HolidayCalendar(HashMap<HolidayGroup, List<HolidayDate>> holidays) {
        this.holidays = holidays;
    }

    /**
     * Deep copy: every group and date is a new object, so toggling selected on the copy leaves
     * other unchanged. Returns null for a null argument.
     */
    public static HolidayCalendar copyWith(HolidayCalendar other) {
        if (other == null) return null;
        HashMap<HolidayGroup, List<HolidayDate>> _holidays = new HashMap<>();
        for (HolidayGroup _key : other.holidays.keySet()) {
            List<HolidayDate> _value = new ArrayList<>();
            for (HolidayDate _date : other.holidays.get(_key)) {
                _value.add(HolidayDate.copyWith(_date));
            }
            _holidays.put(HolidayGroup.copyWith(_key), _value);
        }
        return new HolidayCalendar(_holidays);
    }

    /**
     * Each top-level key is a group title. A null json gives a new empty calendar for a new book
     * and null otherwise. A JSONException stops parsing but keeps the groups already read.
     */
    public static HolidayCalendar fromJson(JSONObject json, boolean newBook) {
        HashMap<HolidayGroup, List<HolidayDate>> results = new HashMap<>();
        if (json == null)
            return newBook ? new HolidayCalendar(results) : null;
        try {
            Iterator<String> titles = json.keys();
            while (titles.hasNext()) {
                String title = titles.next();
                // getJSONObject throws when a title maps to something other than an object, which
                // ends the loop through the catch below.
                JSONObject group = json.getJSONObject(title);
                // For a new book, the group's selected flag is read from "enabled" instead of
                // "selected".
                HolidayGroup holidayGroup = HolidayGroup.fromJson(group, title, newBook);
                List<HolidayDate> holidays = HolidayDate.fromJson(group, holidayGroup, holidayGroup.enabled, newBook);
                results.put(holidayGroup, holidays);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HolidayCalendar(results);
    }

    /**
     * Builds one line per date as "<shortDate>: <name>\n". With fontCompatibility set, only
     * enabled groups take part; otherwise all groups do. Each group's dates then pass through the
     * matchers built from fontName and customEvent, in the map's key order. Returns an empty
     * string when holidays is null or nothing passes.
     */
    public final String describeDates(String fontName, boolean fontCompatibility, HolidayDate customEvent) {
        final StringBuilder builder = new StringBuilder();
        List<HolidayDate> dates = this.holidays == null ? new ArrayList<>() :
                (List) this.holidays.keySet()
            .stream().filter(group -> !fontCompatibility || group.enabled)
            .flatMap(new KeyToStreamFunction(this))
            .filter(new FontNameMatcher(this, fontName))
            .filter(new CartOrUpsellMatcher(1, customEvent, fontName))
            .map(new SelectFunction(0))
            .collect(Collectors.toList());
        dates.forEach(h -> {
            builder.append(h.shortDate);
            builder.append(": ");
            builder.append(h.name);
            builder.append("\n");
        });
        return builder.toString();
    }
    /**
     * Returns the flag that CharCoverageCollector may set while visiting each custom event. It
     * returns false when there are no custom events. Through getCustomEvents it may insert an
     * empty custom group as a side effect.
     */
    public final boolean hasSelectedCustomEvent() {
        List<HolidayDate> customEvents = getCustomEvents();
        AtomicBoolean notEmpty = new AtomicBoolean(false);
        if (!customEvents.isEmpty()) {
            ArrayList collected = new ArrayList<>();
            customEvents.forEach(new CharCoverageCollector(this, collected, notEmpty));
        }
        return notEmpty.get();
    }
    /**
     * Writes only selected entries, each as "yyyy-MM-dd|name" in an array under its group title.
     * Groups with no such entry are left out. fromJson reads the toJsonWithDates form, not this
     * one. The custom group's list is sorted in place first.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<HolidayGroup, List<HolidayDate>> entry : this.holidays.entrySet()) {
            HolidayGroup key = entry.getKey();
            List<HolidayDate> holidays = entry.getValue();
            if (holidays.size() > 0) {
                if (key.isCustom) {
                    Collections.sort(holidays);
                }
                JSONArray selectedArray = new JSONArray();
                for (HolidayDate holiday : holidays) {
                    // custom dates are only stored for a selected custom group and when they fit
                    if ((holiday.isCustom && ((key.isCustom && key.selected && !holiday.exceedsMaxLength))) ||
                        (!holiday.isCustom && holiday.selected)) {
                        selectedArray.put(holiday.date + "|" + holiday.name);
                    }
                }
                if (selectedArray.length() > 0) {
                    try {
                        json.put(entry.getKey().title, selectedArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return json;
    }

    /**
     * Returns the first group that SwitchablePredicate(1) accepts, in the map's iteration order,
     * which a HashMap does not fix. Returns null when holidays is null or no group passes.
     */
    public final HolidayGroup findFirstGroup() {
        return (HolidayGroup) (this.holidays == null ? Optional.empty() :
                this.holidays.keySet().stream().filter(new SwitchablePredicate(1)).findFirst())
                .orElse(null);
    }

    /**
     * Returns the stored list of the first group ReadyFilter accepts, sorted in place, so later
     * changes by the caller are kept. When none is found, it inserts an empty group titled
     * customEventsTitle (sort index 0, enabled, not selected, custom) but returns a separate empty
     * list. A null map also gives a new empty list, with nothing inserted.
     */
    @NonNull
    public final List<HolidayDate> getCustomEvents() {
        if (holidays != null) {
            List<HolidayDate> defaultEvents = new ArrayList<>();
            Optional<List<HolidayDate>> eventsGroup = holidays.keySet()
                .stream().filter(new ReadyFilter()).findFirst()
                .map(holidays::get);
            if (eventsGroup.isPresent()) {
                List<HolidayDate> customEvents = eventsGroup.get();
                Collections.sort(customEvents);
                return customEvents;
            }
            holidays.put(new HolidayGroup(customEventsTitle, 0, true, false, true), defaultEvents);
        }
        return new ArrayList<>();
    }

    /**
     * Stores a personal event, selected, in the custom group: in place of replaced when that is
     * one of the group's events, else as a new one. isoDate is yyyy-MM-dd. Returns the event.
     */
    public final HolidayDate addHoliday(String name, String isoDate, HolidayDate replaced) throws java.text.ParseException {
        // The first call inserts the custom group when it is missing; the second returns its
        // stored list.
        getCustomEvents();
        List<HolidayDate> events = getCustomEvents();
        // Built selected, custom, not default, not over length, and stamped with the current time.
        // An unparsable isoDate throws ParseException here: the list is not yet changed, but the
        // group may already have been inserted.
        HolidayDate holiday = new HolidayDate(customEventsTitle, 0, true, isoDate,
                HolidayDate.shortDisplayFormat.format(isoDateFormat.parse(isoDate)), name, true, false, false, true,
                System.currentTimeMillis());
        // indexOf matches by date and name, so a different object with the same date and name
        // finds the stored event. With no match, the event is appended.
        int index = replaced == null ? -1 : events.indexOf(replaced);
        if (index >= 0) {
            events.set(index, holiday);
        } else {
            events.add(holiday);
        }
        return holiday;
    }

    /**
     * Sorts a copy of the group keys: non-custom groups first by ascending sortIndex, then custom
     * ones. Expects holidays to be non-null.
     */
    public final ArrayList<HolidayGroup> getSortedGroups() {
        ArrayList<HolidayGroup> groups = new ArrayList<>(holidays.keySet());
        Collections.sort(groups);
        return groups;
    }
    /**
     * Copies selection state from other, matching groups by title and dates by date and name.
     * Matched groups take other's selected flag. In the first sorted group, each date takes
     * other's flag when found there and keeps its own otherwise. In every other group, each date
     * takes its group's flag, so a selected group ends with all its dates selected. Does nothing
     * for a null argument.
     */
    public final void mergeSelections(HolidayCalendar other) {
        if (other == null) return;
        HashMap<HolidayGroup, Boolean> groups = new HashMap<>();
        // Filled from all of other's groups, so a date and name present in two groups keeps the
        // flag seen last in iteration.
        HashMap<HolidayDate, Boolean> dates = new HashMap<>();
        for (HolidayGroup key : other.holidays.keySet()) {
            groups.put(key, key.selected);
            List<HolidayDate> holidays = other.holidays.get(key);
            if (holidays != null) {
                for (HolidayDate holiday : holidays) {
                    dates.put(holiday, holiday.selected);
                }
            }
        }
        ArrayList<HolidayGroup> groupList = getSortedGroups();
        // Taken from this calendar's groups: the non-custom group with the lowest sortIndex, or a
        // custom one only when no non-custom group exists.
        HolidayGroup firstGroup = groupList.size() > 0 ? groupList.get(0) : null;
        Set<HolidayGroup> groupKeys = this.holidays.keySet();
        for (HolidayGroup group : groupKeys) {
            if (groups.containsKey(group)) {
                group.selected = groups.get(group);
            }
            List<HolidayDate> holidayDates = this.holidays.get(group);
            if (holidayDates != null) {
                for (HolidayDate date : holidayDates) {
                    boolean isFirstGroup = firstGroup != null && firstGroup.equals(group);
                    if (dates.containsKey(date) && isFirstGroup) {
                        date.selected = dates.get(date);
                    } else if (!isFirstGroup) {
                        // Uses the group's flag as already merged above, not the date's flag in
                        // other.
                        date.selected = group.selected;
                    }
                }
            }
        }
    }
    /**
     * Writes every group and every date, selected or not: each title maps to the group's fields
     * plus a "dates" array of date objects, the shape that fromJson and HolidayDate.fromJson read
     * back. A JSONException ends the loop and keeps the groups already written.
     */
    public final JSONObject toJsonWithDates() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<HolidayGroup, List<HolidayDate>> entry : this.holidays.entrySet()) {
                JSONArray datesArray = new JSONArray();
                for (HolidayDate date : entry.getValue()) {
                    datesArray.put(date.toJson());
                }
                JSONObject groupObj = entry.getKey().toJson();
                groupObj.put("dates", datesArray);
                json.put(entry.getKey().title, groupObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One holiday or custom event. It carries its group's title, sortIndex and enabled flag, while
     * equality and hashing use only date and name.
     */
    public static final class HolidayDate implements Comparable<HolidayDate> {
        public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", AppState.getCountry().locale);
        public static final SimpleDateFormat shortDisplayFormat;

        public String title;
        public int sortIndex;
        public boolean enabled;
        /**
         * Stored as yyyy-MM-dd; compareTo and fromJson parse it with isoFormat.
         */
        public String date;
        /**
         * Display form; fromJson replaces the stored value with one formatted from date by
         * shortDisplayFormat.
         */
        public String shortDate;
        public String name;
        public boolean selected;
        public boolean isDefault;
        /**
         * When set on a custom event, toJson leaves the event out.
         */
        public boolean exceedsMaxLength;
        public boolean isCustom;
        /**
         * Milliseconds at creation; orders custom events that fall on the same day.
         */
        public long createTimestamp;
        static {
            // Month abbreviation first ("MMM dd") in the US, day first ("dd MMM") elsewhere, both
            // in the current country's locale.
            shortDisplayFormat = LocaleHelper.isUS() ?
                    new SimpleDateFormat("MMM dd", AppState.getCountry().locale) : new SimpleDateFormat("dd MMM", AppState.getCountry().locale);
        }

        public HolidayDate(String title, int sortIndex, boolean enabled, String date, String shortDate, String name, boolean selected, boolean isDefault, boolean exceedsMaxLength, boolean isCustom, long createTimestamp) {
            this.title = title;
            this.sortIndex = sortIndex;
            this.enabled = enabled;
            this.date = date;
            this.shortDate = shortDate;
            this.name = name;
            this.selected = selected;
            this.isDefault = isDefault;
            this.exceedsMaxLength = exceedsMaxLength;
            this.isCustom = isCustom;
            this.createTimestamp = createTimestamp;
        }

        public static HolidayDate copyWith(HolidayDate other) {
            return new HolidayDate(other.title, other.sortIndex, other.enabled, other.date, other.shortDate, other.name, other.selected, other.isDefault, other.exceedsMaxLength, other.isCustom, other.createTimestamp);
        }

        /**
         * Reads the group's "dates" array. Every date takes the group's title, sortIndex and
         * enabled flag rather than stored values. Any exception, such as a missing array, a
         * non-object entry or an unparsable date, stops reading and returns the dates read so far.
         */
        public static List<HolidayDate> fromJson(JSONObject json, HolidayGroup group, boolean groupEnabled, boolean defaultNewTemplates) {
            List<HolidayDate> results = new ArrayList<>();
            try {
                JSONArray datesArray = json.getJSONArray("dates");
                for (int i = 0; i < datesArray.length(); i++) {
                    JSONObject dateJson = datesArray.optJSONObject(i);
                    HolidayCalendar.HolidayDate date = new HolidayDate(
                        group.title, group.sortIndex, group.enabled,
                        dateJson.optString("date"),
                        dateJson.optString("short_date"),
                        dateJson.optString("name"),
                        dateJson.optBoolean("selected"),
                        dateJson.optInt("is_default") == 1,
                        JsonUtil.optBoolean(dateJson, "exceeds_max_length", false),
                        JsonUtil.optBoolean(dateJson, "is_custom", false),
                        dateJson.optLong("create_timestamp", 0L)
                    );
                    // Recomputing shortDate from date makes it follow the current locale, whatever
                    // short_date was stored.
                    Date d = isoFormat.parse(date.date);
                    if (d != null) {
                        date.shortDate = shortDisplayFormat.format(d);
                    }
                    // For a new book, default dates start selected whatever the stored flag says.
                    if (defaultNewTemplates && date.isDefault) {
                        date.selected = true;
                    }
                    results.add(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }
        /**
         * Orders by calendar date. On the same day, custom events go by creation time and others
         * by sortIndex; for example, sortIndex 2 against 5 gives -3, so the first sorts earlier.
         * Only this object's isCustom picks the tie rule. A parse failure returns 0, treating both
         * as equal.
         */
        @Override
        public final int compareTo(@NonNull HolidayCalendar.HolidayDate other) {
            try {
                int dateCompare = isoFormat.parse(date).compareTo(
                        isoFormat.parse(other.date)
                );
                if (dateCompare == 0) {
                    if (isCustom) {
                        dateCompare = Long.compare(createTimestamp, other.createTimestamp);
                    } else {
                        dateCompare = sortIndex - other.sortIndex;
                    }
                }
                return dateCompare;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        // Capitalises the month abbreviation of day-first short dates
        public final String formatShortDate() {
            // Example: "05 jan" keeps "05 ", uppercases the 'j' at index 3 and appends "an",
            // giving "05 Jan". US dates, empty strings and strings of four characters or fewer
            // come back unchanged.
            return LocaleHelper.isUS() || TextUtils.isEmpty(shortDate) || shortDate.length() <= 4 ? shortDate :
                    String.format("%s%c%s", shortDate.substring(0, 3),
                            Character.toUpperCase(shortDate.charAt(3)),
                            shortDate.substring(4));
        }
        /**
         * Full field dump used by toJsonWithDates. is_default is written as "1" or "0", and the
         * keys holidayTitle and sortIndex are not read by fromJson.
         */
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("holidayTitle", this.title);
                json.put("sortIndex", this.sortIndex);
                json.put("enabled", this.enabled);
                json.put("date", this.date);
                json.put("short_date", this.shortDate);
                json.put("name", this.name);
                json.put("selected", this.selected);
                json.put("is_default", this.isDefault ? "1" : "0");
                json.put("exceeds_max_length", this.exceedsMaxLength);
                json.put("is_custom", this.isCustom);
                json.put("create_timestamp", this.createTimestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        @Override
        public boolean equals(Object obj) {
            // Two dates are equal when both their date and name strings match.
            return obj instanceof HolidayDate &&
                TextUtils.equals(date, ((HolidayDate) obj).date) &&
                TextUtils.equals(name, ((HolidayDate) obj).name);
        }
        /**
         * Built from the same two strings that equals compares, so equal dates always hash alike.
         */
        @Override
        public int hashCode() {
            return (date + name).hashCode();
        }
    }

    /**
     * A named group of dates. Its title alone decides hashing and so its identity as a map key.
     * Sorting puts non-custom groups before custom ones, then orders by ascending sortIndex.
     */
    public static final class HolidayGroup implements Comparable {
        public String title;
        public int sortIndex;
        public boolean enabled;
        public boolean selected;
        public boolean isCustom;

        public HolidayGroup(String title, int sortIndex, boolean enabled, boolean selected, boolean isCustom) {
            this.title = title;
            this.sortIndex = sortIndex;
            this.enabled = enabled;
            this.selected = selected;
            this.isCustom = isCustom;
        }

        public static HolidayGroup copyWith(HolidayGroup other) {
            return new HolidayGroup(other.title, other.sortIndex, other.enabled, other.selected, other.isCustom);
        }

        /**
         * With setGroupDefaults, the selected flag copies "enabled". Missing keys give 0 or false.
         */
        public static HolidayGroup fromJson(JSONObject json, String title, boolean setGroupDefaults) {
            return new HolidayGroup(title, json.optInt("sort_index"), json.optBoolean("enabled"), json.optBoolean(setGroupDefaults ? "enabled" : "selected"), JsonUtil.optBoolean(json, "is_custom", false));
        }
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("holidayTitle", this.title);
                json.put("sort_index", this.sortIndex);
                json.put("enabled", this.enabled);
                json.put("selected", this.selected);
                json.put("is_custom", this.isCustom);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        /**
         * Example: a custom group with sortIndex 0 still sorts after a non-custom one with
         * sortIndex 9. Between two non-custom groups with sortIndex 3 and 1, the result is 2.
         */
        @Override
        public final int compareTo(@NonNull Object o) {
            if (o == null) return 1;
            final HolidayGroup _o = (HolidayGroup) o;
            if (isCustom && !_o.isCustom) {
                return 1;
            }
            if (!isCustom && _o.isCustom) {
                return -1;
            }
            return sortIndex - _o.sortIndex;
        }
        /**
         * Compares title hash codes rather than the titles themselves.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof HolidayGroup &&
                hashCode() == obj.hashCode();
        }
        @Override
        public int hashCode() {
            return this.title.hashCode();
        }
    }
}
