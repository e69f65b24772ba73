/*
 * Holds one calendar theme as read by Gson, with the name and template list taken from the JSON
 * keys named in the annotations. Each template carries an id and a shape, but only the id can be
 * read outside the class.
 */
package app.calendar;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CalendarTheme {

    @SerializedName("name") private String name;

    @SerializedName("templates") private List<ThemeTemplate> templates;

    public List<CalendarTheme.ThemeTemplate> alternateTemplates;

    public boolean enabled;

    public final String getName() {
        return name;
    }

    public final List<ThemeTemplate> getTemplates() {
        return templates;
    }

    public final void setTemplates(List<ThemeTemplate> templates) {
        this.templates = templates;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public static final class ThemeTemplate {
        @SerializedName("id")    private int id;
        @SerializedName("shape") private String shape;

        public final int getId() {
            return id;
        }
    }
}
