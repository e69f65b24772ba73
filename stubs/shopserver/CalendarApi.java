/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the calendar calls.
 * - The page layout sync (books.get_templates with template_lib_ver, read by MultiCallback kind 6
 *   and CalendarConfig.saveBackgroundInfo): the store's calendar designs and colours under
 *   background_info (colours keyed and named by their hex value in lower case as the app looks them up and
 *   draws them; each design with its preview picture; the menu lists the designs),
 *   and under "data" its layout library (the ids of the layouts the app ships in
 *   assets/cal_templatelayouts) with their sort order; a client on an older library version also
 *   gets them as "added" and the retired ids as "deleted".
 * - The page instructions of a design (spi.get_instruction): the months from startMonth on, what each
 *   month page draws (under "pages", by month: its name and day grid as text and line elements in the
 *   design's text colour) and the design's holiday line ("holiday_slot", read as a TextElement).
 * - The calendar block of the start-up preferences ("calendarSpecific"): whether the size page shows
 *   prices (garlevelShowPrice), from the store.
 * - The holidays between two dates (books.get_holidays), grouped as HolidayCalendar.fromJson reads
 *   them, computed from the store's holiday rules.
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class CalendarApi {

    private CalendarApi() {
    }

    static void register(ShopServer server) throws JSONException {
        server.on("spi.get_instruction", CalendarApi::instruction);
        server.on("books.get_holidays", CalendarApi::holidays);
        ShopStore store = server.store;
        // A colour's name is its hex value: the app draws a colour from its name (HexColor.getColor).
        store.calendarColors.put("#ffffff", new JSONObject().put("name", "#ffffff").put("caption", new JSONArray().put("#000000")));
        store.calendarColors.put("#1f3a5f", new JSONObject().put("name", "#1f3a5f").put("caption", new JSONArray().put("#FFFFFF")));
        design(store, "classic.1", "Classic", "#FFFFFF", "#333333");
        design(store, "navy.1", "Navy", "#1F3A5F", "#FFFFFF");
        String[][] layouts = {{"10001.1", "1"}, {"3002.1", "2"}, {"1001.1", "1"}, {"4002.1", "2"}, {"2001.1", "3"},
                {"4004.1", "4"}, {"100001.1", "1"}, {"10157.1", "1"}, {"1018.1", "1"}, {"100024.3", "1"}};
        for (String[] layout : layouts) {
            store.calendarLayouts.put(layout[0], Integer.parseInt(layout[1]));
        }
        String[][] holidays = {
                {"UK bank holidays", "01-01", "New Year's Day"}, {"UK bank holidays", "easter-2", "Good Friday"},
                {"UK bank holidays", "easter+1", "Easter Monday"}, {"UK bank holidays", "05-mon1", "Early May bank holiday"},
                {"UK bank holidays", "05-monL", "Spring bank holiday"}, {"UK bank holidays", "08-monL", "Summer bank holiday"},
                {"UK bank holidays", "12-25", "Christmas Day"}, {"UK bank holidays", "12-26", "Boxing Day"},
                {"Celebrations", "02-14", "Valentine's Day"}, {"Celebrations", "easter-21", "Mother's Day"},
                {"Celebrations", "06-sun3", "Father's Day"}, {"Celebrations", "10-31", "Halloween"}};
        for (String[] holiday : holidays) {
            store.holidays.add(holiday);
        }
    }

    /** A design: its cover and page colour, and the holiday line under each month in its caption colour. */
    private static void design(ShopStore store, String id, String name, String color, String textColor) throws JSONException {
        store.calendarDesigns.put(id, new JSONObject().put("id", id).put("name", name).put("cover", color)
                .put("page_loop", new JSONArray().put(color))
                .put("holiday_slot", new JSONObject().put("id", "holidays").put("font", "Alata-Regular").put("align", "left")
                        .put("color", textColor).put("max_h", 0.8).put("multi_lines", true)
                        .put("rect", new JSONObject().put("x", 0.05).put("y", 0.86).put("w", 0.9).put("h", 0.1))));
    }

    /** The calendar block of the preferences (app.launch), as the calendar settings read it: whether prices show. */
    static void addTo(JSONObject preferences, ShopStore store) throws JSONException {
        preferences.put("calendarSpecific", new JSONObject().put("garlevelShowPrice", store.calendarShowPrice));
    }

    /** The layout sync of a calendar product (pcu_type), against the library version the app has. */
    static JSONObject layoutSync(Request request) throws Exception {
        ShopStore store = request.store;
        String product = request.require("pcu_type");
        if (!product.startsWith("calendar")) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Designs", "No calendar layouts for " + product + ".");
        }
        int known;
        try {
            known = Integer.parseInt(request.field("template_lib_ver", "0").trim());
        } catch (NumberFormatException e) {
            known = 0;
        }
        JSONArray sorted = new JSONArray();
        JSONArray added = new JSONArray();
        for (Map.Entry<String, Integer> layout : store.calendarLayouts.entrySet()) {
            sorted.put(new JSONObject().put("id", layout.getKey()).put("sort_order", layout.getValue()));
            added.put(new JSONObject().put("id", layout.getKey()).put("slot", layout.getValue()));
        }
        JSONObject data = new JSONObject().put("template_lib_ver", String.valueOf(store.calendarLibrary)).put("sorted", sorted);
        if (known < store.calendarLibrary) {
            JSONArray deleted = new JSONArray();
            for (String id : store.retiredCalendarLayouts) {
                deleted.put(new JSONObject().put("id", id));
            }
            data.put("added", added).put("deleted", deleted).put("hidden", new JSONArray()).put("unhidden", new JSONArray());
        }
        JSONObject themes = new JSONObject();
        for (Map.Entry<String, JSONObject> design : store.calendarDesigns.entrySet()) {
            // Its preview in the theme list: a plain picture.
            themes.put(design.getKey(), new JSONObject(design.getValue().toString())
                    .put("icon", request.baseUrl + "/art/calendar_theme_" + design.getKey() + ".png"));
        }
        JSONObject colors = new JSONObject();
        for (Map.Entry<String, JSONObject> color : store.calendarColors.entrySet()) {
            colors.put(color.getKey(), color.getValue());
        }
        return new JSONObject().put("data", data).put("background_info", new JSONObject().put("colors", colors)
                .put("patterns", new JSONObject()).put("themes", themes)
                .put("menu_list", new JSONObject().put("themes", new JSONArray(store.calendarDesigns.keySet())))
                .put("default_theme_key", store.calendarDesigns.keySet().iterator().next()));
    }

    /** The months of a calendar of the design (templateID) from startMonth on, and the design's holiday line. */
    static JSONObject instruction(Request request) throws Exception {
        JSONObject design = request.store.calendarDesigns.get(request.require("templateID"));
        if (design == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Calendar", "This calendar design is no longer available.");
        }
        JSONObject custom;
        Calendar month = Calendar.getInstance(Locale.US);
        int months;
        try {
            custom = new JSONObject(request.require("custom"));
            String[] start = custom.getString("startMonth").split("-");
            month.clear();
            month.set(Integer.parseInt(start[0]), Integer.parseInt(start[1]) - 1, 1);
            months = custom.getInt("months");
        } catch (JSONException | RuntimeException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Calendar", "The start month is not valid.");
        }
        JSONArray list = new JSONArray();
        JSONObject pages = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.US);
        String textColor = design.getJSONObject("holiday_slot").getString("color");
        for (int i = 0; i < months; i++) {
            list.put(format.format(month.getTime()));
            pages.put(format.format(month.getTime()), monthElements(month, textColor));
            month.add(Calendar.MONTH, 1);
        }
        return new JSONObject().put("holiday_slot", design.getJSONObject("holiday_slot"))
                .put("data", new JSONObject().put("template_id", design.getString("id")).put("product", request.field("product", ""))
                        .put("months", list).put("pages", pages).put("use_default_holiday", custom.optInt("use_default_holiday", 1)));
    }

    /**
     * What a month page draws in the design's text colour (CALMonthView reads them): the month's name, a rule
     * under it, the weekday initials and one line of day numbers a week, Monday first; positions are
     * fractions of the month page (the lower half of a portrait month, under the photo page).
     */
    private static JSONArray monthElements(Calendar first, String color) throws JSONException {
        JSONArray elements = new JSONArray();
        elements.put(monthText("month", new SimpleDateFormat("MMMM yyyy", Locale.US).format(first.getTime()), 0.05, 0.15, color));
        elements.put(new JSONObject().put("type", "line_38nfn").put("x1", 0.05).put("y1", 0.22).put("x2", 0.95)
                .put("y2", 0.22).put("thickness", 0.003).put("color", color));
        elements.put(monthText("weekdays", "Mo Tu We Th Fr Sa Su", 0.24, 0.1, color));
        Calendar day = (Calendar) first.clone();
        int blanks = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        StringBuilder week = new StringBuilder("   ".repeat(blanks));
        for (int row = 0; day.get(Calendar.MONTH) == first.get(Calendar.MONTH); day.add(Calendar.DATE, 1)) {
            week.append(String.format(Locale.US, "%2d ", day.get(Calendar.DAY_OF_MONTH)));
            Calendar next = (Calendar) day.clone();
            next.add(Calendar.DATE, 1);
            if (next.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || next.get(Calendar.MONTH) != first.get(Calendar.MONTH)) {
                elements.put(monthText("week" + (row + 1), week.toString().replaceAll(" +$", ""), 0.35 + 0.1 * row, 0.1, color));
                week.setLength(0);
                row++;
            }
        }
        return elements;
    }

    private static JSONObject monthText(String id, String text, double y, double height, String color) throws JSONException {
        return new JSONObject().put("type", "txt_3ubfsse").put("id", id).put("str", text).put("font", "Alata-Regular")
                .put("align", "center").put("color", color)
                .put("rect", new JSONObject().put("x", 0.05).put("y", y).put("w", 0.9).put("h", height));
    }

    /** The day a rule gives in a year: "MM-dd", "MM-mon1" (first Monday), "MM-monL" (last Monday), "MM-sun3", "easter+n". */
    private static Calendar day(String rule, int year) {
        Calendar day = new GregorianCalendar(year, Calendar.JANUARY, 1);
        if (rule.startsWith("easter")) {
            // Anonymous Gregorian computus.
            int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
            int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
            int m = (a + 11 * h + 22 * l) / 451;
            day.set(year, (h + l - 7 * m + 114) / 31 - 1, (h + l - 7 * m + 114) % 31 + 1);
            day.add(Calendar.DATE, Integer.parseInt(rule.substring("easter".length()).replace("+", "")));
            return day;
        }
        String[] parts = rule.split("-");
        day.set(Calendar.MONTH, Integer.parseInt(parts[0]) - 1);
        if (Character.isDigit(parts[1].charAt(0))) {
            day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]));
            return day;
        }
        int weekday = parts[1].startsWith("mon") ? Calendar.MONDAY : Calendar.SUNDAY;
        char nth = parts[1].charAt(3);
        if (nth == 'L') {
            day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
            while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
                day.add(Calendar.DATE, -1);
            }
        } else {
            while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
                day.add(Calendar.DATE, 1);
            }
            day.add(Calendar.DATE, 7 * (nth - '1'));
        }
        return day;
    }

    static JSONObject holidays(Request request) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        iso.setLenient(false);
        Calendar start = Calendar.getInstance(Locale.US);
        Calendar end = Calendar.getInstance(Locale.US);
        try {
            start.setTime(iso.parse(request.require("start_date")));
            end.setTime(iso.parse(request.require("end_date")));
        } catch (java.text.ParseException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Holidays", "The dates are not valid.");
        }
        SimpleDateFormat shortDate = new SimpleDateFormat("MMM d", Locale.US);
        JSONObject groups = new JSONObject();
        for (int year = start.get(Calendar.YEAR); year <= end.get(Calendar.YEAR); year++) {
            for (String[] holiday : request.store.holidays) {
                Calendar day = day(holiday[1], year);
                if (day.before(start) || day.after(end)) {
                    continue;
                }
                JSONObject group = groups.optJSONObject(holiday[0]);
                if (group == null) {
                    // The first group of the store's list is switched on; the others are offered.
                    group = new JSONObject().put("sort_index", groups.length())
                            .put("enabled", holiday[0].equals(request.store.holidays.get(0)[0])).put("dates", new JSONArray());
                    groups.put(holiday[0], group);
                }
                group.getJSONArray("dates").put(new JSONObject().put("date", iso.format(day.getTime()))
                        .put("short_date", shortDate.format(day.getTime())).put("name", holiday[2])
                        .put("selected", group.getBoolean("enabled")).put("is_default", 1));
            }
        }
        return new JSONObject().put("holidays", groups);
    }
}
