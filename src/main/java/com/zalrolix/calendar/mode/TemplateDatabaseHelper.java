/*
 * Stores layout templates and their sentiments in two SQLite tables for one book type, and
 * rebuilds TemplateLayout and Sentiment objects from the rows. The insert methods first look up a
 * row by key and write only when it is absent, while updateSentiment and saveTemplateFile fall
 * back to those inserts for new keys. Templates are keyed by templateId plus templateVersion, and
 * fileName is stored as "<templateId>.<templateVersion>" so findTemplateByName can split it back.
 * cursorToTemplate and cursorToSentiment read most columns by position, so they rely on the column
 * order of the CREATE statement and of SENTIMENT_COLUMNS.
 */
package com.zalrolix.calendar.mode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import app.config.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to every TemplateLayout built by cursorToTemplate.
     */
    public IxriTra.IxriTraType bookType;

    /**
     * Column order here fixes the positions cursorToTemplate reads from SELECT *: fileName is 2,
     * flag 4, templatefile 6, position 7, relatedTemplateId 8, category 9 and sortOrder 10.
     */
    public final String createTemplateTableSql = "CREATE TABLE IF NOT EXISTS templatetable (templateId TEXT, templateVersion INT not null default 1, fileName TEXT, photoCount INT not null default 1, flag BOOLEAN NOT NULL,type INT not null default 0,templatefile TEXT,position INT,relatedTemplateId TEXT,category INT, sortOrder INT DEFAULT 999, hidden BOOLEAN NOT NULL DEFAULT 0,rear_cover_template_id TEXT DEFAULT NULL , manual_hide BOOLEAN NOT NULL DEFAULT 0, template_shape INT not null default 0);";

    public final String dropTemplateTableSql = "DROP TABLE IF EXISTS templatetable;";

    /**
     * Both values are bound as strings; SQLite applies the column's INT affinity when comparing,
     * so "3" matches a stored version 3.
     */
    public final String TEMPLATE_WHERE = "templateId=? And templateVersion =? ";

    public final String createSentimentTableSql = "CREATE TABLE IF NOT EXISTS sentiment_table (templateId TEXT, sentiment_key TEXT, is_hidden BOOLEAN NOT NULL DEFAULT 0,is_default BOOLEAN NOT NULL DEFAULT 0,sort_index INT not null default 0);";

    public final String dropSentimentTableSql = "DROP TABLE IF EXISTS sentiment_table;";

    /**
     * Not in table order: index 10 here is hidden rather than sortOrder, so cursors built with
     * this projection suit findTemplateFileName's index 2 but not cursorToTemplate.
     */
    public static final String[] TEMPLATE_COLUMNS = {"templateId", "templateVersion", "fileName", "photoCount", "flag", "type", "templatefile", "position", "relatedTemplateId", "category", "hidden", "rear_cover_template_id", "manual_hide", "template_shape"};

    /**
     * Order matches the positions 0 to 4 that cursorToSentiment reads.
     */
    public static final String[] SENTIMENT_COLUMNS = {"templateId", "sentiment_key", "is_hidden", "is_default", "sort_index"};

    public TemplateDatabaseHelper(BaseApplication application, String databaseName, IxriTra.IxriTraType bookType) {
        super(application, databaseName, null, 1);
        this.bookType = bookType;
    }

    /**
     * Collects distinct fileName values from column 2, lower-cased and with any ".json" removed,
     * in row order; an exception ends the scan and returns what was gathered so far.
     */
    public final ArrayList<String> getTemplateNames() {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * from templatetable", new String[0]);
            while (cursor.moveToNext()) {
                String name = cursor.getString(2).toLowerCase().replace(".json", "");
                if ((name != null) && (!name.isEmpty())) {
                    try {
                        if (!list.contains(name)) {
                            list.add(name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds a template from each row whose flag is not 1 and whose JSON parses, keeping only the
     * first row per identifier; a row that fails to convert is skipped and the scan goes on.
     */
    public final ArrayList<TemplateLayout> getTemplates() {
        ArrayList<TemplateLayout> list = new ArrayList<>();
        ArrayList identifiers = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * from templatetable", new String[0]);
            while (cursor.moveToNext()) {
                try {
                    TemplateLayout template = cursorToTemplate(cursor);
                    if ((template != null) && (!template.enabled) && (!identifiers.contains(template.getIdentifier()))) {
                        identifiers.add(template.getIdentifier());
                        list.add(template);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Sorts file names in place by ascending count from the template manager's templateCounts,
     * with uncounted names last; with counts {a=3, b=1} the list [a, c, b] becomes [b, a, c].
     * Collections.sort is stable, so names with equal or no counts keep their incoming order.
     * Nothing changes when the list or the count map is empty or the map is null.
     */
    public static void sortByPosition(ArrayList<String> arrayList) {
        final HashMap<String, Integer> hashMap = LayoutTemplateManager.getInstance().templateCounts;
        if (arrayList.size() <= 0 || hashMap == null || hashMap.size() <= 0) {
            return;
        }
        Collections.sort(arrayList, new Comparator<String>() {
            @Override
            public final int compare(String first, String second) {
                Integer num = hashMap.get(first);
                Integer num2 = hashMap.get(second);
                if (num != null && num2 != null) {
                    return num.intValue() - num2.intValue();
                }
                // entries without a count go after the counted ones
                return num != null ? -1 : num2 != null ? 1 : 0;
            }
        });
    }

    /**
     * Returns file names of templates matching a layout type and shape, taking for each templateId
     * only its highest version among rows with flag 0, and dropping rows that are manually hidden,
     * hidden or in category 1. SQL orders by sortOrder then templateId, and sortByPosition then
     * reorders by template counts while keeping that order among equal counts. Errors are printed
     * and give the names gathered so far.
     */
    public final ArrayList getTemplateIdsByTypeAndShape(int shapeType, int templateType) {
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // %s is filled with the hidden filter; the bound arguments follow placeholder order,
            // templateType for t1.type and then shapeType for t1.template_shape.
            cursor = getReadableDatabase().rawQuery(String.format("SELECT t1.* FROM templatetable t1 INNER JOIN (SELECT templateId AS tid, MAX(templateVersion) AS mv, flag as fg,manual_hide, photoCount FROM templatetable WHERE fg = 0 GROUP BY templateId) t2 ON t1.templateId = t2.tid AND t1.templateVersion = t2.mv AND t1.manual_hide = 0 AND (t1.category IS NULL OR t1.category <> 1) AND t1.type = ? %s AND t1.template_shape = ? order by t1.sortOrder ASC, t1.templateId ASC", " AND t1.hidden = 0"), new String[]{String.valueOf(templateType), String.valueOf(shapeType)});
            while (cursor.moveToNext()) {
                String fileName = cursor.getString(2);
                if ((fileName != null) && (!fileName.isEmpty())) {
                    arrayList.add(fileName);
                }
            }
            sortByPosition(arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Returns the lowest sort_index row for this template and key, or null when none matches or
     * the query fails.
     */
    public final LayoutTemplateManager.Sentiment findSentiment(String templateId, String sentimentKey) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query("sentiment_table", SENTIMENT_COLUMNS, "templateId=? And sentiment_key =? ", new String[]{templateId, sentimentKey}, null, null, "sort_index ASC");
            if (cursor != null && cursor.moveToNext()) {
                return cursorToSentiment(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns all sentiments of a template in ascending sort_index order; empty when there are
     * none, partial if reading fails.
     */
    public final ArrayList<LayoutTemplateManager.Sentiment> findSentiments(String templateId) {
        ArrayList<LayoutTemplateManager.Sentiment> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query("sentiment_table", SENTIMENT_COLUMNS, "templateId=? ", new String[]{templateId}, null, null, "sort_index ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    arrayList.add(cursorToSentiment(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Returns the stored fileName, column 2 of TEMPLATE_COLUMNS, for an exact id and version, or
     * null when absent or on error; insertTemplate and saveTemplateFile use it as their existence
     * check.
     */
    public final String findTemplateFileName(String templateId, String templateVersion) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query("templatetable", TEMPLATE_COLUMNS, this.TEMPLATE_WHERE, new String[]{templateId, templateVersion}, null, null, "templateId DESC");
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(2);
            }
        } catch (Exception e) {
            LogUtil.log(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up a template by its "<templateId>.<templateVersion>" name and returns the first
     * matching row that converts, or null.
     */
    public final TemplateLayout findTemplateByName(String templateName) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = null;
        try {
            // the name has the form "<templateId>.<templateVersion>"
            String templateId = templateName.substring(0, templateName.indexOf("."));
            // Splits at the first dot and parses the rest as an integer, so "abc.02" queries id
            // "abc" with version "2"; a name with no dot or a non-numeric version throws, which is
            // logged and yields null.
            String templateVersion = String.valueOf(Integer.valueOf(templateName.substring(templateName.indexOf(".") + 1, templateName.length())));
            // A null projection selects every column in table order, as cursorToTemplate requires.
            cursor = readableDatabase.query("templatetable", null, this.TEMPLATE_WHERE, new String[]{templateId, templateVersion}, null, null, "templateId DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TemplateLayout template = cursorToTemplate(cursor);
                    if (template != null) {
                        return template;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts only when no row exists for the template id and name; returns true both after
     * inserting and when a row already exists, and false only if an exception is thrown.
     */
    public final boolean insertSentiment(LayoutTemplateManager.Sentiment sentiment) {
        Exception e;
        boolean z = false;
        try {
            LayoutTemplateManager.Sentiment findSentiment = findSentiment(sentiment.templateId, sentiment.name);
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (findSentiment == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("templateId", sentiment.templateId);
                contentValues.put("sentiment_key", sentiment.name);
                // Stored inverted, so a selectable sentiment has is_hidden false; ContentValues
                // booleans are written as 1 or 0, which cursorToSentiment reads back with getInt.
                contentValues.put("is_hidden", Boolean.valueOf(!sentiment.selectable));
                contentValues.put("is_default", Boolean.valueOf(sentiment.isDefault));
                contentValues.put("sort_index", Integer.valueOf(sentiment.order));
                writableDatabase.insert("sentiment_table", (String) null, contentValues);
            }
            z = true;
        } catch (Exception e2) {
            e = e2;
            LogUtil.error(e.toString());
            return z;
        }
        return z;
    }

    /**
     * Inserts a full row only when the id and version are not yet stored; like insertSentiment it
     * returns true also when nothing was written, and false only on an exception.
     */
    public final boolean insertTemplate(TemplateLayout templateLayout) {
        Exception e;
        boolean z = false;
        try {
            String findTemplateFileName = findTemplateFileName(templateLayout.templateId, String.valueOf(templateLayout.getVersion()));
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (findTemplateFileName == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("templateId", templateLayout.templateId);
                contentValues.put("templateVersion", Integer.valueOf(templateLayout.getVersion()));
                // For id "abc" at version 3 this stores "abc.3", the form findTemplateByName
                // parses.
                contentValues.put("fileName", templateLayout.templateId + "." + String.valueOf(templateLayout.getVersion()));
                contentValues.put("photoCount", Integer.valueOf(templateLayout.photoCount));
                contentValues.put("flag", Boolean.valueOf(templateLayout.enabled));
                contentValues.put("type", Integer.valueOf(templateLayout.layoutType));
                contentValues.put("templatefile", templateLayout.sourceJson == null ? null : templateLayout.sourceJson.toString());
                // Optional text columns are set only when non-empty, otherwise they keep their
                // NULL default.
                if (!TextUtils.isEmpty(templateLayout.labelText)) {
                    contentValues.put("relatedTemplateId", templateLayout.labelText);
                }
                // Field names differ from columns: textAlignment goes to position, templateType to
                // category and priority to sortOrder, mirroring how cursorToTemplate reads them
                // back.
                contentValues.put("position", Integer.valueOf(templateLayout.textAlignment));
                contentValues.put("category", Integer.valueOf(templateLayout.templateType));
                contentValues.put("sortOrder", Integer.valueOf(templateLayout.priority));
                contentValues.put("hidden", Boolean.valueOf(templateLayout.hidden));
                contentValues.put("manual_hide", Boolean.valueOf(templateLayout.isLocked));
                contentValues.put("template_shape", Integer.valueOf(templateLayout.shapeType));
                if (!TextUtils.isEmpty(templateLayout.rearCoverTemplateId)) {
                    contentValues.put("rear_cover_template_id", templateLayout.rearCoverTemplateId);
                }
                writableDatabase.insert("templatetable", (String) null, contentValues);
            }
            z = true;
        } catch (Exception e2) {
            e = e2;
            LogUtil.error(e.toString());
            return z;
        }
        return z;
    }

    /**
     * Inserts when no row matches the id and name, otherwise rewrites every column of the matching
     * rows; errors are logged and swallowed.
     */
    public final void updateSentiment(LayoutTemplateManager.Sentiment sentiment) {
        try {
            LayoutTemplateManager.Sentiment findSentiment = findSentiment(sentiment.templateId, sentiment.name);
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (findSentiment == null) {
                insertSentiment(sentiment);
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("templateId", sentiment.templateId);
            contentValues.put("sentiment_key", sentiment.name);
            contentValues.put("is_hidden", Boolean.valueOf(!sentiment.selectable));
            contentValues.put("is_default", Boolean.valueOf(sentiment.isDefault));
            contentValues.put("sort_index", Integer.valueOf(sentiment.order));
            writableDatabase.update("sentiment_table", contentValues, "templateId = ? AND sentiment_key = ?", new String[]{sentiment.templateId, sentiment.name});
        } catch (Exception e) {
            LogUtil.error(e.toString());
        }
    }

    /**
     * Inserts the whole template when its id and version are new; otherwise replaces only the
     * templatefile JSON and leaves all other columns as stored. Returns false when an exception is
     * thrown.
     */
    public final boolean saveTemplateFile(TemplateLayout templateLayout) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        try {
            if (findTemplateFileName(templateLayout.templateId, String.valueOf(templateLayout.getVersion())) == null) {
                return insertTemplate(templateLayout);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("templatefile", templateLayout.sourceJson == null ? null : templateLayout.sourceJson.toString());
            return readableDatabase.update("templatetable", contentValues, "templateId = ? AND templateVersion = ?", new String[]{templateLayout.templateId, String.valueOf(templateLayout.getVersion())}) != -1;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL(this.createTemplateTableSql);
        sQLiteDatabase.execSQL(this.createSentimentTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Drops both tables before recreating them, so any upgrade loses all stored templates and
        // sentiments.
        sQLiteDatabase.execSQL(this.dropTemplateTableSql);
        sQLiteDatabase.execSQL(this.dropSentimentTableSql);
        onCreate(sQLiteDatabase);
    }

    /**
     * Requires a cursor holding every column in table order, as from SELECT * or a null
     * projection, because most fields are read by position. Returns null when templatefile is
     * empty or not valid JSON, the latter also reported through sendExceptionToGA.
     */
    public final TemplateLayout cursorToTemplate(Cursor cursor) {
        int priority;
        int flag = 0;
        String templateFile = cursor.getString(6);
        // A NULL position or category becomes 0, and a NULL sortOrder becomes -1.
        int position = cursor.isNull(7) ? 0 : cursor.getInt(7);
        String relatedTemplateId = cursor.isNull(8) ? null : cursor.getString(8);
        int category = cursor.isNull(9) ? 0 : cursor.getInt(9);
        if (cursor.isNull(10)) {
            priority = -1;
        } else {
            priority = cursor.getInt(10);
        }
        // Only a stored flag of exactly 1 sets enabled.
        if (cursor.getInt(4) == 1) {
            flag = 1;
        }
        if (templateFile == null || templateFile.isEmpty()) {
            return null;
        }
        try {
            TemplateLayout templateLayout = new TemplateLayout(this.bookType, new JSONObject(templateFile));
            templateLayout.enabled = flag != 0;
            // These two are looked up by name, so they work with any projection that includes
            // them.
            templateLayout.isLocked = cursor.getInt(cursor.getColumnIndex("manual_hide")) == 1;
            templateLayout.shapeType = cursor.getInt(cursor.getColumnIndex("template_shape"));
            templateLayout.labelText = relatedTemplateId;
            templateLayout.textAlignment = position;
            templateLayout.templateType = category;
            templateLayout.priority = priority;
            return templateLayout;
        } catch (JSONException e) {
            LogUtil.sendExceptionToGA(e);
            return null;
        }
    }

    /**
     * Reads the five columns in SENTIMENT_COLUMNS order, and a NULL column leaves the Sentiment's
     * default; is_hidden 1 gives selectable false, any other value true.
     */
    public static LayoutTemplateManager.Sentiment cursorToSentiment(Cursor cursor) {
        LayoutTemplateManager.Sentiment sentiment = new LayoutTemplateManager.Sentiment();
        if (!cursor.isNull(0)) {
            sentiment.templateId = cursor.getString(0);
        }
        if (!cursor.isNull(1)) {
            sentiment.name = cursor.getString(1);
        }
        if (!cursor.isNull(2)) {
            sentiment.selectable = cursor.getInt(2) != 1;
        }
        if (!cursor.isNull(3)) {
            sentiment.isDefault = cursor.getInt(3) == 1;
        }
        if (!cursor.isNull(4)) {
            sentiment.order = cursor.getInt(4);
        }
        return sentiment;
    }
}
