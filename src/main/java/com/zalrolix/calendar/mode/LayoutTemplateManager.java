/*
 * Keeps calendar layout templates for one book type in three places: a memory map keyed by
 * identifiers of the form base id, dot, version; a map from each base id to the newest identifier
 * held in memory; and the templatetable rows behind TemplateDatabaseHelper. restore() rebuilds
 * memory from the database and, when the database looks incomplete, from JSON files in the cache
 * folder or from zip archives in the app's assets. Lookups such as findTemplate, getTemplate,
 * queryTemplates and getTemplatesByIds check the memory map first and fill it lazily from the
 * database or cache files. startSync runs restore before handing off to a sync consumer found by
 * reflection, and applyUpdate writes a server update back into rows. Writes to the two maps inside
 * restore, cacheTemplate and removeTemplate happen under the lock object.
 */
package com.zalrolix.calendar.mode;


import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import app.calendar2.JsonFileFilter;
import app.calendar2.OtherFileFilter;
import app.calendar2.SwitchablePredicate;
import app.config.LogUtil;
import app.config.PreferencesManager;
import app.config.ViewUtils;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.FileUtils2;
import app.log.Logger;
import app.product.ProductType;
import app.resources.CurrencyFormatter;
import app.security.prefs.JsonFileReader;

public class LayoutTemplateManager {
    /**
     * One manager per book type, created on demand by getInstance and never removed.
     */
    public static final HashMap<IxriTra.IxriTraType, LayoutTemplateManager> instances = new HashMap<>();
    /**
     * Base ids, the part before the first dot, of the built-in default templates, filled once by
     * the static block. applyUpdate leaves an added id alone when its base id is listed here and
     * the caller is not the master app.
     */
    public static ArrayList idPrefixes = new ArrayList();
    /**
     * JSON key names for server update payloads; parseLayoutMeta reads slot, position, replace_tpl
     * and attr through these, and getIdList reads id.
     */
    public static String keySlot = "slot";
    public static String keyId = "id";
    public static String keyAdded = "added";
    public static String keyModified = "modified";
    public static String keyDeleted = "deleted";
    public static String keyHidden = "hidden";
    public static String keyUnhidden = "unhidden";
    public static String keyPosition = "position";
    public static String keyReplaceTemplate = "replace_tpl";
    public static String keyAttr = "attr";
    /**
     * Monitor for the memory maps and for several database writes; the same object for the
     * manager's whole life.
     */
    public final Object lock;
    public TemplateDatabaseHelper database;
    /**
     * Set by startSync and cleared only by resetAndNotify, so a second startSync returns at once
     * until the running sync ends.
     */
    public boolean syncing;

    /**
     * Set to null during restore and replaced there; after restore finishes it is never null,
     * which findTemplate, queryTemplates and getTemplatesByIds rely on because they read it
     * without a null check.
     */
    public HashMap<String, TemplateLayout> templateCache;
    /**
     * Maps a base id such as "1001" to the newest identifier held in memory, such as "1001.3";
     * findTemplate goes through it to pick a version.
     */
    public HashMap<String, String> latestIds;
    public IxriTra.IxriTraType bookType;
    public ArrayList<Callback> callbacks;
    /**
     * Left null until set by code outside this class; the Listener contract ties it to the point
     * where the server answered.
     */
    public Boolean cachedFlag;
    /**
     * Null until set; resetAndNotify sets it to false.
     */
    public Boolean pending;
    public ArrayList listeners;
    /**
     * Sentiments per template id, filled by getSentiments; a null result from the database is
     * stored as well, so the key counts as present.
     */
    public HashMap<String, ArrayList<LayoutTemplateManager.Sentiment>> sentimentCache;
    public HashMap<String, Integer> templateCounts;

    /**
     * bookType is first set to RectangleCalendar and then to the argument, so only the argument
     * value survives construction.
     */
    public LayoutTemplateManager(IxriTra.IxriTraType bookType) {
        this.lock = new Object();
        this.syncing = false;
        this.templateCache = new HashMap<>();
        this.latestIds = new HashMap<>();
        this.bookType = IxriTra.IxriTraType.RectangleCalendar;
        this.callbacks = new ArrayList<>();
        new Handler(Looper.getMainLooper());
        this.cachedFlag = null;
        this.pending = null;
        this.listeners = new ArrayList();
        this.sentimentCache = new HashMap<>();
        this.templateCounts = new HashMap<>();
        // bookType must be set before createDatabase runs, because the helper receives it.
        this.bookType = bookType;
        this.database = this.createDatabase();
    }

    /**
     * Normally returns the app's internal cache path with "/LayoutTemplates/" appended. Only when
     * that path is null or empty does it choose again: the internal cache when external storage is
     * not "mounted" and is removable, and the external cache in every other case. The trailing
     * slash lets callers append a file name directly, for example path + "1001.1.json".
     */
    public static String getLayoutTemplateCachePath() {
        Context context = AppState.getApplication().getApplicationContext();
        String cachePath = context.getCacheDir().getPath();
        if (cachePath == null || cachePath.isEmpty())
            cachePath = !"mounted".equals(Environment.getExternalStorageState()) && FileUtils2.isExternalStorageRemovable() ? context.getCacheDir().getPath() : ViewUtils.getExternalCacheDir(context).getPath();
        return cachePath + "/LayoutTemplates/";
    }

    /**
     * Prefix for files this class writes into the app's private files directory, so that several
     * book types and apps keep separate names. Example: a ValreBex manager turns "a.png" into
     * "instant_book_layouttemplateThumbnail_a.png".
     */
    public static String getPathPrefix(IxriTra.IxriTraType type) {
        if (type == IxriTra.IxriTraType.ValreBex) {
            return "instant_book_layouttemplateThumbnail_";
        } else if (AppState.isSAApp() || AppState.getAppName() == ProductType.JallaTor) {
            return "layouttemplateThumbnail_";
        }
        return "cal_layouttemplateThumbnail_";
    }

    static {
        // Records the base ids of the eight default templates that the getDefault*Template methods
        // ask for. addIdPrefix keeps only the part before the dot, so "100024.3" is stored as
        // "100024".
        if (idPrefixes.isEmpty()) {
            addIdPrefix("1001.1");
            addIdPrefix("1018.1");
            addIdPrefix("99999.1");
            addIdPrefix("100001.1");
            addIdPrefix("100024.3");
            addIdPrefix("10001.1");
            addIdPrefix("10157.1");
            addIdPrefix("10010.1");
        }
    }

    /**
     * Copies one asset into a file at dst, deleting any old file first, in 2048-byte chunks. Every
     * exception is printed and swallowed, so a failed copy shows up only later, when the caller
     * tries to open the file.
     */
    public static void copyAssetToFile(String src, String dst) {
        try {
            Context context = AppState.getApplication().getApplicationContext();
            File outFile = new File(dst);
            if (outFile.exists()) {
                outFile.delete();
            }
            outFile.createNewFile();
            OutputStream out = new FileOutputStream(dst);
            InputStream is = null;
            try {
                is = context.getAssets().open(src);
                if (is != null) {
                    byte[] buff = new byte[2048];
                    for (int len = -1; (len = is.read(buff)) != -1; ) {
                        out.write(buff, 0, len);
                    }
                    is.close();
                    out.flush();
                    out.close();
                }
            } finally {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears pending and syncing so that startSync can run again, then calls onCancelled on each
     * registered listener. Listeners stay registered afterwards.
     */
    public static void resetAndNotify(LayoutTemplateManager inst) {
        inst.pending = false;
        inst.syncing = false;
        if (inst.listeners != null) {
            for (int i = 0; i < inst.listeners.size(); ++i) {
                ((LayoutTemplateManager.Listener) inst.listeners.get(i)).onCancelled();
            }
        }

    }

    /**
     * Ignores empty ids and ids without a dot. split takes a regular expression, so the dot is
     * escaped; "10157.1" adds "10157".
     */
    public static void addIdPrefix(String baseId) {
        if (!TextUtils.isEmpty(baseId) && baseId.contains(".")) {
            String[] arr = baseId.split("\\.");
            if (arr != null && arr.length > 0 && !TextUtils.isEmpty(arr[0])) {
                idPrefixes.add(arr[0]);
            }
        }

    }

    /**
     * Keeps one manager per book type. ValreBex gets the CALValreBexTemplateSource subclass.
     */
    public static synchronized LayoutTemplateManager getInstance(IxriTra.IxriTraType bookType) {
        // The method is synchronized on the class, so two threads asking for the same type at once
        // still get one manager; the map is only filled here.
        LayoutTemplateManager result = instances.get(bookType);
        if (result == null) {
            result = bookType == IxriTra.IxriTraType.ValreBex ? new CALValreBexTemplateSource(bookType) : new LayoutTemplateManager(bookType);
            instances.put(bookType, result);
        }

        return result;
    }

    /**
     * Uses the book type currently chosen in CALBookSettings, so callers of this overload,
     * applyUpdate among them, may reach a manager other than the one they started in.
     */
    public static synchronized LayoutTemplateManager getInstance() {
        IxriTra.IxriTraType bookType = CALBookSettings.getCurrentBookType();
        return getInstance(bookType);
    }

    /**
     * restore stores this constant under "template_lib_version" in preferences after loading from
     * assets.
     */
    public static String getBaseTemplateLibVersion() {
        return "0";
    }

    /**
     * True whenever the locale is none of DE, AT, NL, BE and PL. For any of those five, true only
     * when fileName equals CurrencyFormatter.getLocaleString() exactly.
     */
    public static boolean matchesLocale(String fileName) {
        return (!CurrencyFormatter.isDE()
                && !CurrencyFormatter.isAT()
                && !CurrencyFormatter.isNL()
                && !CurrencyFormatter.isBE()
                && !CurrencyFormatter.isPL())
                || TextUtils.equals(fileName, CurrencyFormatter.getLocaleString());
    }

    // Collects the "id" value of every object in the named array.
    public static ArrayList getIdList(String key, JSONObject obj) {
        // A missing key gives an empty list; array items that are not objects are skipped, and an
        // object without an id adds the empty string that optString returns.
        ArrayList ids = new ArrayList();
        if (obj.optJSONArray(key) != null) {
            JSONArray array = obj.optJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ids.add(item.optString(keyId));
                }
            }
        }
        return ids;
    }

    @NonNull
    public static LayoutTemplateManager.TemplateMeta parseLayoutMeta(JSONObject obj) {
        // Maps text values to codes. position: empty gives side 0, "left" 1, "right" 2, and any
        // other text leaves the default 0. attr: empty 0, "social_book" 1, "foil" or "foil_alone"
        // 2, "mask" 3, "premade_book" 4, anything else 0. Matching ignores case. priority is not
        // read here and keeps its default of 999.
        int slot = obj.optInt(LayoutTemplateManager.keySlot, 0);
        String position = obj.optString(LayoutTemplateManager.keyPosition);
        String replace = obj.optString(LayoutTemplateManager.keyReplaceTemplate);
        String attr = obj.optString(LayoutTemplateManager.keyAttr);
        LayoutTemplateManager.TemplateMeta result = new LayoutTemplateManager.TemplateMeta();
        result.slot = slot;
        if (TextUtils.isEmpty(position)) {
            result.side = 0;
        } else if (position.equalsIgnoreCase("left")) {
            result.side = 1;
        } else if (position.equalsIgnoreCase("right")) {
            result.side = 2;
        }

        result.templateId = replace;
        if (TextUtils.isEmpty(attr)) {
            result.attr = 0;
        } else if (attr.equalsIgnoreCase("social_book")) {
            result.attr = 1;
        } else if (!attr.equalsIgnoreCase("foil") && !attr.equalsIgnoreCase("foil_alone")) {
            if (attr.equalsIgnoreCase("mask")) {
                result.attr = 3;
            } else if (attr.equalsIgnoreCase("premade_book")) {
                result.attr = 4;
            }
        } else {
            result.attr = 2;
        }

        return result;
    }

    /**
     * Every book type uses the same database file and passes its bookType to the helper; the
     * method is not final, so a subclass can supply its own helper.
     */
    public TemplateDatabaseHelper createDatabase() {
        return new TemplateDatabaseHelper(AppState.getApplication(), "calendar_template.db", this.bookType);
    }

    /**
     * Asset folder that loadFromAssets and isZipNameChanged list; a subclass can override it.
     */
    public String getAssetFolder() {
        return "cal_templatelayouts";
    }

    public final void restore() {
        synchronized (this.lock) {
            // A non-empty cache is dropped to null; the install step further down fills
            // templateCache only while it is still null.
            if (this.templateCache != null && !this.templateCache.isEmpty()) {
                this.templateCache.clear();
                this.templateCache = null;
            }

            if (this.latestIds != null) {
                this.latestIds.clear();
            }
        }

        // A new helper is made on every restore, replacing the one set by the constructor.
        this.database = this.createDatabase();

        try {
            String cacheDir = getLayoutTemplateCachePath();
            ArrayList<String> templateNames = this.database.getTemplateNames();
            ArrayList<TemplateLayout> tempList = this.database.getTemplates();
            // A ValreBex manager always takes the reload branch and, because of the test on the
            // next condition, always reloads from assets and never from the cache folder.
            boolean valreBex = this instanceof CALValreBexTemplateSource;
            // The database looks incomplete: reload from the cache folder or from the bundled assets.
            if (templateNames.size() == 0 || tempList.size() == 0 || templateNames.size() != tempList.size() || valreBex) {
                File cacheDirFile = new File(cacheDir);
                // The cache folder is used only when it exists, is a directory and lists at least
                // one entry; otherwise the bundled zips are extracted again.
                if (cacheDirFile.exists() && cacheDirFile.isDirectory() && cacheDirFile.list().length > 0 && !valreBex) {
                    // Layouts parsed from cache JSON files are appended to the list read from the
                    // database, so one identifier can occur twice; the deduplication below
                    // resolves this.
                    for (String templateFile : cacheDirFile.list(new JsonFileFilter())) {
                        TemplateLayout layout = this.loadTemplateFile(cacheDir, templateFile);
                        if (layout != null) {
                            tempList.add(layout);
                        }
                    }

                    // Files matched by OtherFileFilter are copied into the private files directory
                    // under getPrefixedName, after deleting any old copy with that name.
                    for (String otherFile : cacheDirFile.list(new OtherFileFilter())) {
                        String otherPath = cacheDir + otherFile;
                        File file = new File(otherPath);
                        if (file.exists() && file.isFile()) {
                            FileInputStream fis = new FileInputStream(file);
                            String outputName = getPrefixedName(otherFile);
                            AppState.getApplication().deleteFile(outputName);
                            FileOutputStream fos = null;

                            try {
                                fos = AppState.getApplication().openFileOutput(outputName, 0);
                                byte[] buf = new byte[1024];
                                int len = 0;

                                while ((len = fis.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                }

                                fos.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                IOUtils.closeQuietly(fis);
                                if (fos != null) {
                                    fos.close();
                                }

                            }
                        }
                    }
                } else {
                    tempList = this.loadFromAssets(cacheDir, true);
                    String libVersion = getBaseTemplateLibVersion();
                    // The default value passed to getString is libVersion itself, so a missing key
                    // counts as matching and nothing is written.
                    if (!PreferencesManager.instance().getString("template_lib_version", libVersion).equals(libVersion)) {
                        PreferencesManager.instance().putString("template_lib_version", libVersion);
                    }
                }
            }

            // Each layout not yet stored under its identifier is saved under the lock. When the
            // save reports failure, removeTemplate drops it from memory and from the table.
            for (TemplateLayout layout : tempList) {
                if (layout != null) {
                    TemplateDatabaseHelper database = this.database;
                    if (database != null && database.findTemplateByName(layout.getIdentifier()) == null) {
                        boolean res;
                        synchronized (this.lock) {
                            res = this.database.saveTemplateFile(layout);
                        }

                        if (!res) {
                            this.removeTemplate(layout.getIdentifier());
                        }
                    }
                }
            }

            // First occurrence of an identifier is kept only when its enabled flag is false. A
            // later duplicate replaces the kept one only when its version is not lower and its
            // enabled flag is false. Example: database copy then cache-file copy of "1001.1", both
            // with enabled false, leaves the cache-file copy.
            if (tempList.size() > 0) {
                HashMap<String, TemplateLayout> tempDict = new HashMap<>();
                for (TemplateLayout layoutTemplate : tempList) {
                    if (layoutTemplate == null) {
                        continue;
                    }
                    TemplateLayout existing = tempDict.get(layoutTemplate.getIdentifier());
                    if (existing != null && tempDict.containsKey(layoutTemplate.getIdentifier())) {
                        if (layoutTemplate.getVersion() >= existing.getVersion() && !layoutTemplate.enabled) {
                            tempDict.put(layoutTemplate.getIdentifier(), layoutTemplate);
                        }
                        continue;
                    }
                    if (!layoutTemplate.enabled) {
                        tempDict.put(layoutTemplate.getIdentifier(), layoutTemplate);
                    }
                }

                // The built map is installed only if templateCache is still null, so a map set by
                // another thread in the meantime is not overwritten.
                synchronized (this.lock) {
                    if (this.templateCache == null) {
                        this.templateCache = tempDict;

                        // latestIds is keyed by the text before the first dot, for example "1018"
                        // for "1018.1"; a key with no dot maps to itself. When several versions of
                        // one base id are present, the key iterated last is kept.
                        for (String key : tempDict.keySet()) {
                            String prefix;
                            if (key.contains(".")) {
                                prefix = key.substring(0, key.indexOf("."));
                            } else {
                                prefix = key;
                            }
                            this.latestIds.put(prefix, key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whatever failed above, templateCache leaves restore non-null.
        synchronized (this.lock) {
            if (this.templateCache == null) {
                this.templateCache = new HashMap<>();
            }
        }
        Logger.d("WDLayoutTemplateManager", "restore ok.");

    }

    /**
     * JSON entries become layouts; every other entry is written to the private files directory
     * under getPrefixedName. Errors in one entry are logged and the loop goes on to the next. The
     * ZipFile is closed on return, so the caller must not use it afterwards.
     */
    public final ArrayList extractZip(ZipFile zipFile, HashMap metaDict) {
        ArrayList loadedTemplates = new ArrayList();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        try {
            while (entries.hasMoreElements()) {
                InputStream inputStream = null;

                try {
                    ZipEntry entry = entries.nextElement();
                    inputStream = zipFile.getInputStream(entry);
                    String entryName = entry.getName();
                    if (entryName.contains(".json")) {
                        // Strips the last extension, so "1001.1.json" gives "1001.1", the key
                        // looked up in metaDict.
                        String templateName = entryName.substring(0, entryName.lastIndexOf("."));
                        TemplateLayout out = this.parseStream(inputStream);
                        if (out != null && metaDict != null && metaDict.containsKey(templateName)) {
                            // Meta values map onto layout fields: attr to templateType, side to
                            // textAlignment, priority to priority, and the replace_tpl id to
                            // labelText.
                            LayoutTemplateManager.TemplateMeta meta = (LayoutTemplateManager.TemplateMeta) metaDict.get(templateName);
                            out.templateType = meta.attr;
                            out.textAlignment = meta.side;
                            out.priority = meta.priority;
                            out.labelText = meta.templateId;
                        }

                        if (out != null) {
                            loadedTemplates.add(out);
                        }
                        continue;
                    }

                    // A second stream is opened for the copy; the one opened above is still closed
                    // in the outer finally.
                    BufferedSource source = Okio.buffer(Okio.source(zipFile.getInputStream(entry)));
                    String outputName = this.getPrefixedName(entryName);
                    AppState.getApplication().deleteFile(outputName);
                    BufferedSink sink = null;

                    try {
                        sink = Okio.buffer(Okio.sink(AppState.getApplication().openFileOutput(outputName, 0)));
                        sink.writeAll(source);
                        sink.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(sink);
                        IOUtils.closeQuietly(source);
                    }
                } catch (Exception e) {
                    LogUtil.log(e.toString());
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }
            return loadedTemplates;
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
    }

    /**
     * dir must end with a separator because it is joined to name by plain concatenation. Returns
     * null when the file cannot be read as JSON or when TemplateLayout's constructor throws.
     */
    public final TemplateLayout loadTemplateFile(String dir, String name) {
        TemplateLayout result = null;

        try {
            JSONObject json = JsonFileReader.getJSONFormFile(dir + name);
            if (json != null) {
                try {
                    result = new TemplateLayout(this.bookType, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtil.error(e.toString());
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public final void startSync(LayoutTemplateManager.Listener cb) {
        // A call made while a sync is running returns before its listener is registered, so that
        // listener hears nothing of the running sync.
        if (this.syncing) {
            return;
        }
        this.syncing = true;
        // The shipped layouts go into the database first, so the server's changes apply to them.
        this.restore();
        // The listener is added after restore and stays until removeListener; resetAndNotify does
        // not remove it.
        if (cb != null && !listeners.contains(cb)) {
            listeners.add(cb);
        }
        // The CompositeDisposable is handed to the consumer and also holds the trigger
        // subscription, so both belong to one sync.
        io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        io.reactivex.rxjava3.functions.Consumer<Object> consumer = createSyncConsumer(disposables);
        if (consumer == null) {
            // No sync pipeline available: end the sync as cancelled so waiting screens go on.
            resetAndNotify(this);
            return;
        }
        // A single trigger on the io scheduler; the consumer runs the fetch-and-apply pipeline.
        disposables.add(io.reactivex.rxjava3.core.Observable.just(Boolean.TRUE)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(consumer));
    }

    /**
     * The server sync pipeline (TemplateUpdateConsumer), looked up at run time so that the
     * template model does not depend at compile time on the networking and parsing stack the
     * pipeline uses. Null when it is not available.
     */
    @SuppressWarnings("unchecked")
    private io.reactivex.rxjava3.functions.Consumer<Object> createSyncConsumer(io.reactivex.rxjava3.disposables.CompositeDisposable disposables) {
        // The class must have a public constructor taking (LayoutTemplateManager,
        // CompositeDisposable); LinkageError also covers the case where the class or its
        // dependencies fail to load.
        try {
            Class<?> cls = Class.forName("com.zalrolix.calendar.mode.TemplateUpdateConsumer");
            return (io.reactivex.rxjava3.functions.Consumer<Object>) cls
                    .getConstructor(LayoutTemplateManager.class, io.reactivex.rxjava3.disposables.CompositeDisposable.class)
                    .newInstance(this, disposables);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Logger.d("test update template", "template sync unavailable: " + e);
            return null;
        }
    }

    /**
     * Removes only a listener that is registered; null or unknown listeners are ignored.
     */
    public final void removeListener(LayoutTemplateManager.Listener l) {
        if (l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Writes the row only; the memory cache is not touched. A null layout or missing database is
     * ignored.
     */
    public final void saveTemplate(TemplateLayout layout) {
        if (layout == null) {
            return;
        }
        if (this.database != null) {
            this.database.saveTemplateFile(layout);
        }
    }

    /**
     * Looks for a row with the same templateId and version. With none, the helper inserts the
     * layout; otherwise every column is overwritten from the layout. fileName is rebuilt as
     * templateId, dot, version, for example "1001.2". relatedTemplateId and rear_cover_template_id
     * are written only when non-empty, so an empty value keeps what the row already holds. Errors
     * are logged and swallowed.
     */
    public final void updateRow(TemplateLayout layout) {
        TemplateDatabaseHelper database = this.database;
        if (database != null) {
            try {
                String fileName = database.findTemplateFileName(layout.templateId, String.valueOf(layout.getVersion()));
                SQLiteDatabase db = database.getWritableDatabase();
                if (fileName == null) {
                    database.insertTemplate(layout);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("templateId", layout.templateId);
                    values.put("templateVersion", layout.getVersion());
                    values.put("fileName", layout.templateId + "." + String.valueOf(layout.getVersion()));
                    values.put("photoCount", layout.photoCount);
                    values.put("flag", layout.enabled);
                    values.put("type", layout.layoutType);
                    values.put("templatefile", layout.sourceJson == null ? null : layout.sourceJson.toString());
                    if (!TextUtils.isEmpty(layout.labelText)) {
                        values.put("relatedTemplateId", layout.labelText);
                    }

                    values.put("position", layout.textAlignment);
                    values.put("category", layout.templateType);
                    values.put("sortOrder", layout.priority);
                    values.put("hidden", layout.hidden);
                    values.put("manual_hide", layout.isLocked);
                    values.put("template_shape", layout.shapeType);
                    if (!TextUtils.isEmpty(layout.rearCoverTemplateId)) {
                        values.put("rear_cover_template_id", layout.rearCoverTemplateId);
                    }

                    db.update("templatetable", values, "templateId = ? AND templateVersion = ?",
                            new String[]{layout.templateId, String.valueOf(layout.getVersion())});
                }
            } catch (Exception e) {
                LogUtil.error(e.toString());
            }
        }
    }

    /**
     * Inserts only when no row exists for name and version; an existing row is left untouched,
     * which is why applyUpdate calls removeTemplate first. Key columns, photoCount and type come
     * from the arguments, and the remaining columns from the layout.
     */
    public final void insertRow(String name, int version, int count, int subtype, TemplateLayout layout) {
        TemplateDatabaseHelper database = this.database;
        int position = layout.textAlignment;
        int category = layout.templateType;
        String relatedTemplateId = layout.labelText;
        try {
            String fileName = database.findTemplateFileName(name, String.valueOf(version));
            SQLiteDatabase db = database.getWritableDatabase();
            if (fileName == null) {
                ContentValues values = new ContentValues();
                values.put("templateId", name);
                values.put("templateVersion", version);
                values.put("fileName", name + "." + String.valueOf(version));
                values.put("photoCount", count);
                values.put("flag", layout.enabled);
                values.put("type", subtype);
                values.put("templatefile", layout.sourceJson == null ? null : layout.sourceJson.toString());
                if (!TextUtils.isEmpty(relatedTemplateId)) {
                    values.put("relatedTemplateId", relatedTemplateId);
                }

                values.put("position", position);
                values.put("category", category);
                values.put("sortOrder", layout.priority);
                values.put("hidden", layout.hidden);
                values.put("manual_hide", layout.isLocked);
                values.put("template_shape", layout.shapeType);
                if (!TextUtils.isEmpty(layout.rearCoverTemplateId)) {
                    values.put("rear_cover_template_id", layout.rearCoverTemplateId);
                }

                db.insert("templatetable", null, values);
            }
        } catch (Exception e) {
            LogUtil.error(e.toString());
        }
    }

    /**
     * Empties both memory maps and deletes every row of templatetable; a failed delete is logged
     * but the memory maps stay cleared.
     */
    public final void clearTemplates() {
        try {
            if (this.templateCache != null) {
                this.templateCache.clear();
            }
            if (this.latestIds != null) {
                this.latestIds.clear();
            }
            try {
                this.database.getWritableDatabase().delete("templatetable", null, null);
            } catch (Exception e) {
                LogUtil.error(e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits name at the first dot, so "1001.2" gives base id "1001" and version "2" for the
     * delete. A name without a dot leaves both empty, and the delete then matches only rows
     * holding empty strings.
     */
    public final void removeTemplate(String name) {
        try {
            if (this.templateCache != null && this.templateCache.containsKey(name)) {
                synchronized (this.lock) {
                    this.templateCache.remove(name);
                }
            }

            String baseId = "";
            String version = "";
            if (name.contains(".")) {
                baseId = name.substring(0, name.indexOf("."));
                version = name.substring(name.indexOf(".") + 1, name.length());
            }

            synchronized (this.lock) {
                // latestIds loses its entry only when it points at this exact identifier; older
                // versions still cached are not promoted in its place.
                String latestId = this.latestIds.get(baseId);
                if (latestId != null && name.equals(latestId)) {
                    this.latestIds.remove(baseId);
                }

                try {
                    this.database.getWritableDatabase().delete("templatetable",
                            "templateId=? and templateVersion=?", new String[]{baseId, version});
                } catch (Exception e) {
                    LogUtil.error(e.toString());
                }
            }
        } catch (Exception e) {
            LogUtil.error(e.toString());
            e.printStackTrace();
        }

    }

    /**
     * The cache keeps the entry with the higher version, and an equal version replaces the old
     * object. latestIds is keyed by templateId here.
     */
    public final void cacheTemplate(TemplateLayout layout) {
        if (layout == null) {
            return;
        }
        // This null check runs outside the lock.
        if (this.templateCache == null) {
            this.templateCache = new HashMap<>();
        }

        synchronized (this.lock) {
            TemplateLayout templateLayout = this.templateCache.get(layout.getIdentifier());
            if (templateLayout == null || !this.templateCache.containsKey(layout.getIdentifier())) {
                this.templateCache.put(layout.getIdentifier(), layout);
            } else if (layout.getVersion() >= templateLayout.getVersion()) {
                this.templateCache.put(layout.getIdentifier(), layout);
            }

            // latestIds changes when there is no entry, when the stored version cannot be parsed
            // (oVersion stays -1), or when the stored version is lower. Example: stored "1001.1"
            // with layout version 2 becomes "1001.2"; a later layout of version 1 leaves it as is.
            String latestId = this.latestIds.get(layout.templateId);
            if (!TextUtils.isEmpty(latestId)) {
                int oVersion = -1;
                if (latestId.contains(".")) {
                    try {
                        oVersion = Integer.valueOf(latestId.substring(latestId.indexOf(".") + 1));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (oVersion == -1 || oVersion < layout.getVersion()) {
                    this.latestIds.put(layout.templateId, layout.getIdentifier());
                }
            } else {
                this.latestIds.put(layout.templateId, layout.getIdentifier());
            }

        }
    }

    /**
     * Example: a non-ValreBex calendar manager turns "x.png" into
     * "cal_layouttemplateThumbnail_x.png" when the app check in getPathPrefix is false.
     */
    public final String getPrefixedName(String name) {
        return getPathPrefix(this.bookType) + name;
    }

    /**
     * Square calendars use "1018.1" and every other type "1001.1"; findTemplate may return a newer
     * version of that base id, and loadOrScan is the fallback when it finds nothing.
     */
    public final TemplateLayout getDefaultCoverTemplate(IxriTra.IxriTraType bookType) {
        String defId = "";
        if (bookType == IxriTra.IxriTraType.SquareCalendar) {
            defId = "1018.1";
        } else {
            defId = "1001.1";
        }

        TemplateLayout layout = this.findTemplate(defId);
        return layout == null ? this.loadOrScan(defId) : layout;
    }

    /**
     * Tries the cache-folder JSON first, then extracts the bundled zips and takes the first layout
     * whose identifier matches ignoring case. Extracting also rewrites every non-JSON zip entry
     * into private files. The result may still be null; cacheTemplate and saveTemplate both ignore
     * null.
     */
    public final TemplateLayout loadOrScan(String defId) {
        String cacheDir = getLayoutTemplateCachePath();
        TemplateLayout result = this.loadTemplateFile(cacheDir, defId + ".json");
        if (result == null) {
            Iterator<TemplateLayout> iterator = this.loadFromAssets(cacheDir, false).iterator();

            while (iterator.hasNext()) {
                TemplateLayout candidate = iterator.next();
                if (candidate.getIdentifier().equalsIgnoreCase(defId)) {
                    result = candidate;
                    break;
                }
            }
        }

        synchronized (this.lock) {
            this.cacheTemplate(result);
            this.saveTemplate(result);
            return result;
        }
    }

    /**
     * Front covers get getDefaultPageTemplate, rear covers getDefaultSquareTemplate, and any other
     * page or a null page getDefaultCoverTemplate.
     */
    public final TemplateLayout getTemplateForPage(CALPage page, IxriTra.IxriTraType bookType) {
        TemplateLayout template;
        if (page != null) {
            if (page.isFrontCover()) {
                template = this.getDefaultPageTemplate(bookType);
            } else if (page.isRearCover()) {
                template = this.getDefaultSquareTemplate(bookType);
            } else {
                template = this.getDefaultCoverTemplate(bookType);
            }
        } else {
            template = this.getDefaultCoverTemplate(bookType);
        }

        return template;
    }

    /**
     * Square calendars use "10157.1", all others "10001.1", with the same findTemplate then
     * loadOrScan fallback.
     */
    public final TemplateLayout getDefaultPageTemplate(IxriTra.IxriTraType bookType) {
        String defId = "";
        if (bookType == IxriTra.IxriTraType.SquareCalendar) {
            defId = "10157.1";
        } else {
            defId = "10001.1";
        }

        TemplateLayout layout = this.findTemplate(defId);
        return layout == null ? this.loadOrScan(defId) : layout;
    }

    /**
     * Square calendars use "100024.3", all others "100001.1".
     */
    public final TemplateLayout getDefaultSquareTemplate(IxriTra.IxriTraType bookType) {
        String defId = "";
        if (bookType == IxriTra.IxriTraType.SquareCalendar) {
            defId = "100024.3";
        } else {
            defId = "100001.1";
        }

        TemplateLayout layout = this.findTemplate(defId);
        return layout == null ? this.loadOrScan(defId) : layout;
    }

    /**
     * The version part of identifier only chooses the base id; the result is the newest usable
     * version. Example: asking for "1001.1" while latestIds holds "1001.3" returns the cached
     * "1001.3" when its enabled flag is false.
     */
    public final TemplateLayout findTemplate(String identifier) {
        TemplateLayout result = null;
        String baseId = identifier;
        if (identifier.contains(".")) {
            baseId = identifier.substring(0, identifier.indexOf("."));
        }

        baseId = this.latestIds.get(baseId);
        // The database is queried when no latest id exists, when it is not cached, or when the
        // cached layout has its enabled flag set.
        if (TextUtils.isEmpty(baseId) || !this.templateCache.containsKey(baseId) || (this.templateCache.get(baseId)).enabled) {
            TemplateDatabaseHelper dbHelper = this.database;
            TemplateLayout found = null;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;

            try {
                // The query takes the highest templateVersion with flag 0 and manual_hide 0 for
                // the base id, so rows with the flag set or manually hidden are never returned
                // from here.
                String[] args = new String[]{null};
                args[0] = identifier.indexOf(".") != -1 ? identifier.substring(0, identifier.indexOf(".")) : identifier;
                cursor = db.query("templatetable", null, "templateId = ? AND flag = 0 AND manual_hide = 0"
                        , args, (String) null, (String) null, "templateVersion DESC");
                if (cursor != null && cursor.moveToNext()) {
                    found = dbHelper.cursorToTemplate(cursor);
                }
            } catch (Exception e) {
                LogUtil.log(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            if (found != null) {
                synchronized (this.lock) {
                    if (!this.templateCache.containsKey(found.getIdentifier())) {
                        this.cacheTemplate(found);
                    }
                }

                result = found;
            } else {
                // With no matching row, falls back to the cache entry under the exact identifier
                // asked for, which can be null.
                result = this.templateCache.get(identifier);
            }

        } else {
            result = this.templateCache.get(baseId);
        }
        return result;
    }

    /**
     * Unlike findTemplate, matches the exact identifier including its version and ignores the
     * enabled and hidden flags. Order: memory cache, database row, then the cache-folder JSON,
     * which is also cached and saved to the table.
     */
    public final TemplateLayout getTemplate(String identifier) {
        synchronized (this.lock) {
            TemplateLayout result = null;
            if (this.templateCache != null && this.templateCache.containsKey(identifier)) {
                result = this.templateCache.get(identifier);
            } else {
                TemplateLayout layout = this.database.findTemplateByName(identifier);
                if (layout == null) {
                    result = this.loadTemplateFile(getLayoutTemplateCachePath(), identifier + ".json");
                    if (result != null) {
                        this.cacheTemplate(result);
                        this.saveTemplate(result);
                    }
                } else {
                    this.cacheTemplate(layout);
                    result = layout;
                }
            }

            return result;
        }
    }

    /**
     * The subquery takes, for each templateId, its highest version among rows with flag 0 and
     * keeps the group only when photoCount matches; SQLite fills bare columns of a MAX query from
     * the row holding the maximum. The join then keeps that newest row if it is not manually
     * hidden, has category null or 0, and matches type and shape, sorted by sortOrder then
     * templateId before sortByPosition reorders the names.
     */
    public final ArrayList queryTemplates(int shape, int photoCount, int type, CALPage.PageLayoutMode pageLayoutMode) {
        TemplateDatabaseHelper dbHelper = this.database;
        ArrayList fileNames = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .rawQuery("SELECT t1.* FROM templatetable t1 INNER JOIN (SELECT templateId AS tid, MAX(templateVersion) AS mv, flag as fg,manual_hide, photoCount FROM templatetable WHERE fg = 0 GROUP BY templateId HAVING photoCount = ?) t2 ON t1.templateId = t2.tid AND t1.templateVersion = t2.mv AND t1.manual_hide = 0 AND (t1.category IS NULL OR t1.category = 0) AND t1.type = ? AND t1.template_shape = ? order by t1.sortOrder ASC, t1.templateId ASC",
                            new String[]{String.valueOf(photoCount), String.valueOf(type), String.valueOf(shape)});
            while (cursor.moveToNext()) {
                // Column index 2 is read as the file name, so this depends on the table's column
                // order.
                String fileName = cursor.getString(2);
                if (fileName != null && !fileName.isEmpty()) {
                    fileNames.add(fileName);
                }
            }
            TemplateDatabaseHelper.sortByPosition(fileNames);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ArrayList results = new ArrayList();
        for (String fileName : (ArrayList<String>) fileNames) {
            try {
                // Stored file names are base id, dot, version; the replace strips a ".json" suffix
                // only when one is present.
                String id = fileName.replace(".json", "");
                TemplateLayout layout;
                synchronized (this.lock) {
                    if (!this.templateCache.containsKey(id)) {
                        TemplateLayout stored = this.database.findTemplateByName(id);
                        String cacheDir = getLayoutTemplateCachePath();
                        if (stored == null) {
                            TemplateLayout loaded = this.loadTemplateFile(cacheDir, id + ".json");
                            this.cacheTemplate(loaded);
                            this.saveTemplate(loaded);
                        } else {
                            this.cacheTemplate(stored);
                        }
                    }
                    layout = this.templateCache.get(id);
                }
                // Kept only when the layout supports the requested page mode and its enabled flag
                // is false; names that resolve to nothing are skipped.
                if (layout != null && layout.supportsMode(pageLayoutMode) && !layout.enabled) {
                    results.add(layout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Parameters arrive as (shape, type, photoCount) and are passed on in queryTemplates' order
     * (shape, photoCount, type). Results are filtered again on the in-memory layoutType.
     */
    public final ArrayList<TemplateLayout> getTemplatesByType(int shape, int type, int photoCount, CALPage.PageLayoutMode pageLayoutMode) {
        ArrayList queryResult = this.queryTemplates(shape, photoCount, type, pageLayoutMode);
        ArrayList<TemplateLayout> resultsByType = new ArrayList<>();

        for (int i = 0; i < queryResult.size(); ++i) {
            if (((TemplateLayout) queryResult.get(i)).layoutType == type) {
                resultsByType.add((TemplateLayout) queryResult.get(i));
            }
        }

        return resultsByType;
    }

    /**
     * Returns the layouts extracted from the zips; an error while listing or extracting is logged
     * and the list built so far is returned.
     */
    public final ArrayList<TemplateLayout> loadFromAssets(String folder, boolean isValreBex) {
        ArrayList layouts = new ArrayList();
        File dir = new File(folder);
        // mkdir creates one level only, so the parent cache directory must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        try {
            String assetFolder = this.getAssetFolder();
            AssetManager am = AppState.getApplication().getApplicationContext().getAssets();
            String[] names = am.list(assetFolder);

            for (int i = 0; i < names.length; ++i) {
                // Only .zip names are considered, and any name containing "mac" is skipped.
                if (!names[i].contains("mac") && names[i].endsWith(".zip")) {
                    // Outside the two listed products and the six listed locales, every zip is
                    // extracted. Otherwise only zips whose name contains the language code
                    // followed by the country's countryCode are used.
                    if (AppState.getAppName() != ProductType.PhotoTitles && AppState.getAppName() != ProductType.EasyTitle && !CurrencyFormatter.isNL() && !CurrencyFormatter.isBE() && !CurrencyFormatter.isPL() && !CurrencyFormatter.isAT() && !CurrencyFormatter.isDE() && !LocaleHelper.isSE()) {
                        // The asset is first copied into the folder because ZipFile needs a real
                        // file path; the copy is deleted once extraction has finished.
                        copyAssetToFile(assetFolder + "/" + names[i], folder + names[i]);
                        new File(folder);
                        layouts = this.extractZip(new ZipFile(folder + names[i]), null);
                        File zipCopy = new File(folder + names[i]);
                        if (zipCopy.exists()) {
                            zipCopy.delete();
                        }
                        // The zip name is recorded only for a ValreBex manager called with
                        // isValreBex true; isZipNameChanged and hasZipFile read it back.
                        if (this.bookType == IxriTra.IxriTraType.ValreBex && isValreBex) {
                            PreferencesManager.instance(this.bookType).putString("key_zip_file_name", names[i]);
                        }
                    } else {
                        String localeTag = AppState.getCountry().locale.getLanguage() + AppState.getCountry().countryCode;
                        if (names[i].contains(localeTag)) {
                            copyAssetToFile(assetFolder + "/" + names[i], folder + names[i]);
                            new File(folder);
                            layouts = this.extractZip(new ZipFile(folder + names[i]), null);
                            File zipCopy = new File(folder + names[i]);
                            if (zipCopy.exists()) {
                                zipCopy.delete();
                            }
                            // Only extracted zips are recorded, so the last one loaded is what
                            // remains stored.
                            if (this.bookType == IxriTra.IxriTraType.ValreBex && isValreBex) {
                                PreferencesManager.instance(this.bookType).putString("key_zip_file_name", names[i]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(e.toString());
            e.printStackTrace();
        }

        return layouts;
    }

    /**
     * Reads the whole stream as UTF-8, parses it as one JSON object and builds a layout for this
     * book type; returns null on any failure. Closing the Okio source also closes the given
     * stream.
     */
    public final TemplateLayout parseStream(InputStream stream) {
        TemplateLayout layout = null;
        BufferedSource source = null;

        try {
            source = Okio.buffer(Okio.source(stream));
            String sourceJson = source.readUtf8();
            JSONObject sourceJsonObj = new JSONObject(sourceJson);
            layout = new TemplateLayout(this.bookType, sourceJsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(source);
        }

        return layout;
    }

    /**
     * True only when a zip name has been recorded for this book type and the table holds at least
     * one template name.
     */
    public final boolean hasZipFile() {
        String fileName = PreferencesManager.instance(this.bookType).getString("key_zip_file_name", (String) null);
        ArrayList<String> templateNames = this.database.getTemplateNames();
        return !TextUtils.isEmpty(fileName) && !templateNames.isEmpty();
    }

    /**
     * Compares the last path segment of zipUrl with the recorded zip name; for a path ending in
     * "/files/t2.zip" the new name is "t2.zip". With no recorded name, the first asset file that
     * SwitchablePredicate(0) accepts is used instead. A malformed URL counts as changed.
     */
    public final boolean isZipNameChanged(String zipUrl) {
        try {
            URL url = new URL(zipUrl);
            String newFileName = FilenameUtils.getName(url.getPath());
            Logger.d("test_template", "  newFileName = " + newFileName);
            PreferencesManager prefsManager = PreferencesManager.instance(this.bookType);
            String originZipFileName = prefsManager.getString("key_zip_file_name", (String) null);
            if (!TextUtils.isEmpty(originZipFileName)) {
                return !TextUtils.equals(originZipFileName, newFileName);
            }

            originZipFileName = null;
            try {
                String assetFolder = this.getAssetFolder();
                AssetManager assets = AppState.getApplication().getApplicationContext().getAssets();
                String[] files = assets.list(assetFolder);
                Optional zipOp = Arrays.stream(files).filter(new SwitchablePredicate(0)).findFirst();
                if (zipOp.isPresent()) {
                    originZipFileName = (String) zipOp.get();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return !TextUtils.equals(originZipFileName, newFileName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Every hidden, unhidden or added id is looked up through getInstance(), the manager for the
     * current book type, and not through this one. Each found template has its row deleted and
     * inserted again from the updated layout; an id without a dot makes substring throw, which is
     * caught for that id alone. Ids are handled only while this manager's templateCache is
     * non-null.
     */
    public final void applyUpdate(LayoutTemplateManager.TemplateUpdate update, boolean isMasterApp) {
        try {
            ArrayList ids = new ArrayList();
            if (update.addedIds != null) {
                ids.addAll(update.addedIds);
            }

            if (update.unhiddenIds != null) {
                ids.addAll(update.unhiddenIds);
            }

            if (update.hiddenIds != null) {
                ids.addAll(update.hiddenIds);
            }

            if (ids.size() > 0) {
                androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppState.getApplication().getApplicationContext());

                for (String id : (ArrayList<String>) ids) {
                    try {
                        TemplateLayout layout;
                        if (this.templateCache != null) {
                            synchronized (this.lock) {
                                layout = LayoutTemplateManager.getInstance().getTemplate(id);
                                if (layout == null) {
                                    LogUtil.log("p", "Tempalte id: " + id + "can't be found!");
                                    continue;
                                }

                                // Hidden ids set isLocked and unhidden ids clear it; this value is
                                // written to the manual_hide column, which findTemplate and
                                // queryTemplates filter on.
                                if (update.hiddenIds != null && update.hiddenIds.contains(id)) {
                                    layout.isLocked = true;
                                } else if (update.unhiddenIds != null && update.unhiddenIds.contains(id)) {
                                    layout.isLocked = false;
                                }

                                // Added ids get their enabled flag set, which is stored in the
                                // flag column, so they drop out of findTemplate's query (flag = 0)
                                // and of the lists that keep only layouts with enabled false. On a
                                // non-master app, built-in base ids are skipped before their row
                                // is rewritten.
                                if (update.addedIds != null && update.addedIds.contains(id)) {
                                    if (!isMasterApp && idPrefixes.contains(layout.templateId)) {
                                        continue;
                                    }

                                    if (!layout.enabled) {
                                        layout.enabled = true;
                                    }
                                }

                                LayoutTemplateManager.getInstance().removeTemplate(id);
                                LayoutTemplateManager.getInstance().insertRow(id.substring(0, id.indexOf(".")), Integer.valueOf(id.substring(id.indexOf(".") + 1, id.length())), layout.photoCount, layout.layoutType, layout);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d("test update template", "delete template from db failed template id = " + id + " exception " + e);
                    }
                }

                // Only the master app broadcasts, sending the added ids under "DeletedSID" through
                // the local broadcast manager.
                if (broadcaster != null && isMasterApp) {
                    Intent intent = new Intent("LAYOUTTEMPLATE_DELETE_FROM_SERVER");
                    intent.putExtra("DeletedSID", update.addedIds);
                    broadcaster.sendBroadcast(intent);
                }
            }

            // Meta entries change only a template's priority and save it with updateRow, which
            // writes it to sortOrder.
            if (update.metas != null && update.metas.size() > 0) {
                for (LayoutTemplateManager.TemplateMeta meta : update.metas) {
                    TemplateLayout layout = LayoutTemplateManager.getInstance().getTemplate(meta.templateId);
                    if (layout != null) {
                        layout.priority = meta.priority;
                        LayoutTemplateManager.getInstance().updateRow(layout);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queries type 0, then keeps layouts whose layoutType is 0 and whose templateType is not 3,
     * the code parseLayoutMeta gives to attr "mask".
     */
    public final ArrayList getVisibleTemplates(int shapeType, int photoCount, CALPage.PageLayoutMode layoutMode) {
        ArrayList queryResult = this.queryTemplates(shapeType, photoCount, 0, layoutMode);
        ArrayList resultsByType = new ArrayList();

        for (int i = 0; i < queryResult.size(); ++i) {
            boolean isVisiable = ((TemplateLayout) queryResult.get(i)).layoutType == 0;
            boolean isCanvasPrint = ((TemplateLayout) queryResult.get(i)).templateType == 3;
            if (isVisiable && !isCanvasPrint) {
                resultsByType.add((TemplateLayout) queryResult.get(i));
            }
        }

        return resultsByType;
    }

    /**
     * Resolves each id as queryTemplates does (cache, database, cache-folder JSON), keeps the
     * input order, and drops ids that resolve to nothing or whose layout has its enabled flag set.
     */
    @NonNull
    public final ArrayList<TemplateLayout> getTemplatesByIds(ArrayList<String> ids) {
        ArrayList<TemplateLayout> resultList = new ArrayList<>();
        for (String fileName : ids) {
            String id = fileName.replace(".json", "");
            TemplateLayout layout = null;
            synchronized (this.lock) {
                if (!this.templateCache.containsKey(id)) {
                    String cacheDir = getLayoutTemplateCachePath();
                    TemplateLayout template = this.database.findTemplateByName(id);
                    if (template == null) {
                        TemplateLayout loaded = this.loadTemplateFile(cacheDir, id + ".json");
                        this.cacheTemplate(loaded);
                        this.saveTemplate(loaded);
                    } else {
                        this.cacheTemplate(template);
                    }
                }

                layout = this.templateCache.get(id);
            }

            if (layout != null && !layout.enabled) {
                resultList.add(layout);
            }
        }

        return resultList;
    }

    /**
     * Compares ignoring case with the name of the default sentiment; empty arguments or no default
     * give false.
     */
    public final boolean isSentimentDefault(String templateID, String currentSentiment) {
        if (!TextUtils.isEmpty(templateID) && !TextUtils.isEmpty(currentSentiment)) {
            Sentiment hecentDefaultSentiment = this.getDefaultSentiment(templateID);
            return hecentDefaultSentiment != null ? hecentDefaultSentiment.name.equalsIgnoreCase(currentSentiment) : false;
        } else {
            Logger.e("p", "getSentimentDefault--->templateID == null! currentSentiment == null!");
            return false;
        }
    }

    /**
     * Returns the first sentiment flagged isDefault in the order getSentiments sorts them, or
     * null.
     */
    public final Sentiment getDefaultSentiment(String templateID) {
        if (TextUtils.isEmpty(templateID)) {
            Logger.e("p", "getSentimentDefault--->templateID == null!");
            return null;
        } else {
            ArrayList<Sentiment> sentimentList = this.getSentiments(templateID);
            if (sentimentList != null) {
                Iterator<Sentiment> iterator = sentimentList.iterator();

                while (iterator.hasNext()) {
                    Sentiment sentiment = iterator.next();
                    if (sentiment.isDefault) {
                        return sentiment;
                    }
                }
            }

            return null;
        }
    }

    /**
     * The database result is cached even when null or empty, so the fallback below runs again on
     * later calls until it stores a non-empty list.
     */
    public final ArrayList<Sentiment> getSentiments(String templateID) {
        if (TextUtils.isEmpty(templateID)) {
            Logger.e("p", "getSentiments--->templateID == null!");
            return null;
        } else {
            ArrayList sentiments = null;
            if (this.sentimentCache.containsKey(templateID)) {
                sentiments = this.sentimentCache.get(templateID);
            } else {
                synchronized (this.lock) {
                    sentiments = this.database.findSentiments(templateID);
                    this.sentimentCache.put(templateID, sentiments);
                }
            }

            // Without stored sentiments, build them from the cover layers of the template's first mode.
            if (sentiments == null || sentiments.isEmpty()) {
                TemplateLayout template = this.getTemplate(templateID);
                if (template != null) {
                    // Uses the first supported mode only; each layer group that has layers builds
                    // a new list and stores it in sentimentCache, replacing an earlier one.
                    ArrayList<CALBookCoverLayers> layers = template.getPngSlots(template.supportedModes.get(0));
                    if (layers != null && !layers.isEmpty()) {
                        for (CALBookCoverLayers layer : layers) {
                            if (layer.hasLayers()) {
                                sentiments = new ArrayList();
                                int index = 0;

                                for (Map.Entry<String, CALBookCoverLayers.CALCoverLayer> entry : layer.layersByKey.entrySet()) {
                                    String sentimentName = entry.getKey();
                                    CALBookCoverLayers.CALCoverLayer coverlayer = entry.getValue();
                                    Sentiment sentiment = new Sentiment();
                                    sentiment.templateId = templateID;
                                    sentiment.name = sentimentName;
                                    sentiment.selectable = false;
                                    // Orders go 0, 10, 20 in the iteration order of layersByKey,
                                    // and only the first entry, with order 0, becomes the default;
                                    // none are marked selectable.
                                    sentiment.order = index * 10;
                                    sentiment.isDefault = sentiment.order == 0;
                                    sentiment.year = coverlayer.layerYear;
                                    sentiments.add(sentiment);
                                    ++index;
                                }

                                this.sentimentCache.put(templateID, sentiments);
                            }
                        }
                    }
                }
            }

            if (sentiments != null && !sentiments.isEmpty()) {
                SentimentSortIndexComparator comparator = new SentimentSortIndexComparator();

                try {
                    // A sort failure is printed and the list is returned in its existing order.
                    Collections.sort(sentiments, comparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return sentiments;
        }
    }

    /**
     * Follows one template sync: onStart when the server answered (templates fetched, cachedFlag
     * set), onFailed when it refused, onCancelled when the sync broke off (resetAndNotify),
     * onSuccess when the update was applied.
     */
    public interface Listener {
        void onStart();

        void onFailed();

        void onCancelled();

        void onSuccess();
    }

    public interface Callback {
        void invoke();
    }

    /**
     * Server metadata for one template. extractZip copies attr, side, priority and templateId onto
     * a layout, and updateRow stores them as category, position, sortOrder and relatedTemplateId.
     */
    public static final class TemplateMeta {
        public int slot;
        public int side;
        public String templateId;
        public int attr;
        /**
         * 999 stays in place unless code outside parseLayoutMeta sets a priority.
         */
        public int priority = 999;
    }

    /**
     * One named variant of a template; when built from cover layers, order steps by 10 and year
     * comes from the layer.
     */
    public static final class Sentiment {
        public String templateId;
        public String name;
        public boolean selectable;
        public boolean isDefault;
        public int order;
        public int year;
    }

    /**
     * Input to applyUpdate, which reads metas, addedIds, unhiddenIds and hiddenIds and accepts
     * null for each of them.
     */
    public static final class TemplateUpdate {
        public JSONObject json;
        public ArrayList<LayoutTemplateManager.TemplateMeta> metas;
        public ArrayList<String> addedIds;
        public HashMap<String, LayoutTemplateManager.TemplateMeta> metaById;
        public ArrayList<String> unhiddenIds;
        public ArrayList<String> hiddenIds;
    }

    public static final class Holder {
        public int index = -1;
    }
}
