/*
 * Base for font catalogues: subclasses supply the list, and this class finds fonts by name, picks
 * a default, and sorts a list by ascending maxLines. The nested FontFileCache singleton downloads
 * font files into a font_asset cache folder and names each file by a hash of its URL. loadFont
 * marks a URL as not loaded, marks it loaded at once if the file exists, and otherwise queues a
 * background FontDownloadTask. That task posts back to the main thread, which clears the URL from
 * downloading and sets its final state.
 */
package app.calendar2;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core3.AppState;
import app.calendar.ServerUrls;
import app.display.FileUtils2;
import app.font2.FontConfig;
import app.media.AnalyticsTracker;
import app.media.NetworkHelper;
import app.log.BackgroundExecutor;
import app.log.HashUtils;
import app.log.Logger;

public abstract class FontManager {
    public FontManager() {
        new HashMap<>();
    }

    public abstract ArrayList<FontConfig> getFonts();

    public static void sortFonts(List<FontConfig> list) {
        if (list != null && !list.isEmpty()) {
            // Orders by ascending maxLines, so values 3, 1, 2 become 1, 2, 3; Collections.sort is
            // stable, so equal keys keep their order. A null or empty list is left untouched.
            Collections.sort(list, (first, second) -> first.maxLines - second.maxLines);
        }
    }

    public final FontConfig findFontByName(String str) {
        List fonts = getFonts();
        if (fonts != null && fonts.size() > 0) {
            Iterator it = fonts.iterator();
            while (it.hasNext()) {
                FontConfig fontConfig = (FontConfig) it.next();
                // Compares case-insensitively against family, then category, then name, and
                // returns the first font in list order where any of them matches. A null str never
                // matches, since equalsIgnoreCase returns false for null.
                if (fontConfig.fontFamily.equalsIgnoreCase(str) || fontConfig.fontCategory.equalsIgnoreCase(str) || fontConfig.fontName.equalsIgnoreCase(str)) {
                    return fontConfig;
                }
            }
            // With no match it falls back to the first font; null comes only from a null or empty
            // list.
            return (FontConfig) fonts.get(0);
        }
        return null;
    }

    /**
     * Returns the first font flagged useSystemDefault, or else the first font. Callers need a
     * non-empty list: there is no null or empty check here, so get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public final FontConfig findDefaultFont() {
        List fonts = getFonts();
        Iterator it = fonts.iterator();
        while (it.hasNext()) {
            FontConfig fontConfig = (FontConfig) it.next();
            if (fontConfig.useSystemDefault) {
                return fontConfig;
            }
        }
        return (FontConfig) fonts.get(0);
    }

    /** Downloads font files into the cache directory and remembers which ones are available. */
    public static final class FontFileCache {
        /**
         * Per-URL state: TRUE once the file is on disk, FALSE while loading or after a failed
         * download, absent if never requested.
         */
        public HashMap<String, Boolean> loadStates = new HashMap<>();
        /**
         * URLs whose download task is in flight, so a second task is never queued for the same
         * URL; the main-thread callback removes each entry.
         */
        public CopyOnWriteArrayList<String> downloading = new CopyOnWriteArrayList<>();

        /**
         * The path is the font_asset cache folder plus the URL hash plus .ttf, so one URL always
         * maps to one file, and that file existing counts as loaded.
         */
        public static String getFontFilePath(String url) {
            return String.format("%s/%s", FileUtils2.getCachePath(AppState.getApplication()), "font_asset") + File.separator
                    + HashUtils.getStringHash(url) + ".ttf";
        }

        public static FontFileCache getInstance() {
            return Holder.instance;
        }

        public final void loadFont(String url) {
            // Skips empty URLs and URLs already marked TRUE; a URL at FALSE, including one whose
            // download failed, goes through again.
            if (!TextUtils.isEmpty(url) && (loadStates.get(url) == null || !loadStates.get(url).booleanValue())) {
                // The state is set to FALSE before the disk check, so a call that only queues a
                // download leaves it FALSE until the task's callback runs.
                loadStates.put(url, Boolean.FALSE);
                if (FileUtils2.exists(getFontFilePath(url))) {
                    loadStates.put(url, Boolean.TRUE);
                } else if (!downloading.contains(url)) {
                    downloading.add(url);
                    String stringHash = HashUtils.getStringHash(url);
                    if (url != null && url.length() > 0) {
                        // With an empty hash the error is logged and the URL stays in downloading,
                        // so later loadFont calls for it queue no task.
                        if (stringHash != null && stringHash.length() > 0) {
                            if (!FileUtils2.exists(getFontFilePath(url))) {
                                BackgroundExecutor.execute(new FontDownloadTask(url));
                            } else {
                                loadStates.put(url, Boolean.TRUE);
                            }
                        } else {
                            Logger.e("a$b", "doLoadImage--->key==null!");
                        }
                    } else {
                        Logger.e("a$b", "doLoadImage--->imageurl==null!");
                    }
                }
            }
        }

        /**
         * An inner class, so its main-thread callback can update the enclosing cache's loadStates
         * and downloading.
         */
        public final class FontDownloadTask implements Runnable {
            public String url;

            public FontDownloadTask(String url) {
                this.url = url;
            }

            @Override
            public final void run() {
                if (this.url != null) {
                    String dir = String.format("%s/%s", FileUtils2.getCachePath(AppState.getApplication()), "font_asset");
                    String path = getFontFilePath(this.url);
                    // If the file already exists when the worker runs, nothing is posted back; the
                    // URL then stays in downloading and its state stays FALSE.
                    if (!FileUtils2.exists(path)) {
                        File dirFile = new File(dir);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        boolean success = false;
                        // up to three download attempts
                        for (int attempt = 0; attempt < 3; attempt++) {
                            File tempFile = null;
                            try {
                                // Downloads into a temp file in the same folder and then renames
                                // it, so a partial download never appears under the final name
                                // that loadFont checks.
                                tempFile = File.createTempFile("source", ".ttf", new File(dir));
                                success = NetworkHelper.pull(this.url, tempFile.getAbsolutePath());
                                if (success) {
                                    success = tempFile.renameTo(new File(path));
                                    // The loop stops after the first successful pull even if the
                                    // rename fails; success then holds the rename result, and the
                                    // finally block deletes the temp file.
                                    break;
                                }
                            } catch (IOException e) {
                                // An IOException, for example from creating the temp file, uses up
                                // one attempt, just as a pull that returns false does.
                                e.printStackTrace();
                            } finally {
                                if (tempFile != null && !success) {
                                    tempFile.delete();
                                }
                            }
                        }
                        final boolean downloaded = success;
                        AppState.getApplication().postMain(new Runnable() {
                            @Override
                            public final void run() {
                                downloading.remove(url);
                                if (downloaded) {
                                    loadStates.put(url, Boolean.TRUE);
                                } else {
                                    loadStates.put(url, Boolean.FALSE);
                                    // A failure is also sent as an analytics event whose label is
                                    // the install id twice, then the URL.
                                    AnalyticsTracker.sendEvent(AppState.getApplication(), "FontManager", "loadFont",
                                            ServerUrls.getInstallID() + "-" + ServerUrls.getInstallID() + "-" + url,
                                            Long.valueOf(1L));
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Holder idiom: the JVM creates the single FontFileCache on first access to Holder, and
         * class initialization makes that thread-safe.
         */
        public static final class Holder {
            public static final FontFileCache instance = new FontFileCache();
        }
    }
}
