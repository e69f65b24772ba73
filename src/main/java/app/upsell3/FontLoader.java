/*
 * Loads typefaces by URL through one shared instance. getTypeface serves cached typefaces and
 * reads assets for plain paths; for http URLs it reads a downloaded file or starts a download.
 * loadFont, which loadFontAsync runs on the main thread, marks each URL false in loadStatus until
 * its file is on disk, and it keeps pendingFonts free of duplicates. FontDownloadTask fetches the
 * file on BackgroundExecutor, moves it to the hashed path from getFontPath and posts the result
 * back to the main thread. notifyIfComplete then either reports completion to the callback or
 * requests the fonts still marked false again.
 */
package app.upsell3;

import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;

import app.core3.AppState;
import app.display.CallbackRunner;
import app.display.FileUtils2;
import text.MessageBuilder;
import app.log.BackgroundExecutor;
import app.log.FontCache;
import app.log.HashUtils;
import app.log.Logger;
import app.util6.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class FontLoader {
    /**
     * URLs whose download has been or is about to be submitted. They are checked and added under
     * lock, so only one caller submits each URL.
     */
    public ArrayList<String> pendingFonts = new ArrayList<>();
    /**
     * Per-URL state: false once loadFont has seen the URL, true once its font file is known to be
     * on disk.
     */
    public HashMap<String, Boolean> loadStatus;
    /**
     * Stores only typefaces built from downloaded files, so asset fonts are created again on each
     * getTypeface call.
     */
    public final HashMap<String, Typeface> typefaceCache;
    public FontLoader.FontLoadCallback callback;
    public final Object lock;

    public static String getCachePath() {
        String result = null;
        File cacheDir = AppState.getApplication().getApplicationContext().getCacheDir();
        if(cacheDir != null) {
            result = cacheDir.getPath();
        }

        if(TextUtils.isEmpty(result)) {
            String state = Environment.getExternalStorageState();
            if(!state.equalsIgnoreCase("mounted") && FileUtils2.isExternalStorageRemovable()) {
                File path = AppState.getApplication().getApplicationContext().getCacheDir();
                result = path.getPath();
            } else {
                File path = FileUtils2.getCacheDir(AppState.getApplication().getApplicationContext());
                result = path.getPath();
            }
        }

        return result;
    }

    public static String getFontPath(String key) {
        Object[] objs = new Object[]{getCachePath(), "font_asset"};
        // Example: with a cache path of /c and a key hashing to h, the result is
        // /c/font_asset/h.ttf, so the same URL always maps to the same file.
        String fontPath = String.format("%s/%s", objs);
        fontPath = fontPath + File.separator;
        fontPath = fontPath + HashUtils.getStringHash(key);
        fontPath = fontPath + ".ttf";
        return fontPath;
    }

    public FontLoader() {
        this.loadStatus = new HashMap<>();
        this.typefaceCache = new HashMap<>();
        this.lock = new Object();
    }

    public static FontLoader getInstance() {
        return FontLoader.FontLoaderHolder.instance;
    }

    /**
     * Returns null when the file is absent or unreadable. When it is absent a download starts, so
     * a later call can succeed once the file arrives.
     */
    public Typeface loadTypefaceFromFile(String fontUrl) {
        Typeface typeface = this.typefaceCache.get(fontUrl);
        if(typeface != null) {
            return typeface;
        } else {
            String fontPath = getFontPath(fontUrl);
            if(MessageBuilder.fileExists(fontPath)) {
                try {
                    FontCache.getInstance();
                    typeface = Typeface.createFromFile(new File(fontPath));
                    if(typeface != null) {
                        this.typefaceCache.put(fontUrl, typeface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.loadFontAsync(fontUrl);
            }

            return typeface;
        }
    }

    public Typeface getTypeface(String fontUrl) {
        if(TextUtils.isEmpty(fontUrl)) {
            return null;
        } else {
            Typeface typeface = this.typefaceCache.get(fontUrl);
            if(typeface != null) {
                return typeface;
            } else {
                typeface = null;
                // Any string starting with http goes through the download cache; every other
                // string is treated as a path inside the app's assets.
                if(fontUrl.startsWith("http")) {
                    typeface = this.loadTypefaceFromFile(fontUrl);
                } else {
                    try {
                        typeface = Typeface.createFromAsset(AppState.getApplication().getAssets(), fontUrl);
                    } catch (Exception e) {
                        Logger.d("f", "try to load asset font fail with path: " + fontUrl);
                        e.printStackTrace();
                    }
                }

                return typeface;
            }
        }
    }

    public void loadFontAsync(String url) {
        if(AppUtils.isMainThread()) {
            this.loadFont(url);
        } else {
            TaskDispatcher.getInstance().postToMain(() -> loadFont(url));
        }

    }

    public void loadFont(String url) {
        boolean shouldLogFontUrl = true;
        // Empty URLs and URLs already marked loaded are skipped. Writing false first registers the
        // URL, so allLoaded reports incomplete until the file is on disk.
        if(!TextUtils.isEmpty(url) && (this.loadStatus.get(url) == null || !(this.loadStatus.get(url)).booleanValue())) {
            this.loadStatus.put(url, Boolean.valueOf(false));
            if(MessageBuilder.fileExists(getFontPath(url))) {
                this.loadStatus.put(url, Boolean.valueOf(true));
            } else {
                // The unlocked contains check is only a quick filter. The second check inside the
                // lock decides, so two callers cannot both add and submit the same URL.
                if(!TextUtils.isEmpty(url) && !this.pendingFonts.contains(url)) {
                    synchronized(this.lock) {
                        if(!this.pendingFonts.contains(url)) {
                            this.pendingFonts.add(url);
                        } else {
                            shouldLogFontUrl = false;
                        }
                    }
                } else {
                    shouldLogFontUrl = false;
                }

                if(shouldLogFontUrl) {
                    String key = HashUtils.getStringHash(url);
                    if(url != null && url.length() > 0) {
                        if(key != null && key.length() > 0) {
                            key = getFontPath(url);
                            if(!MessageBuilder.fileExists(key)) {
                                try {
                                    FontLoader.FontDownloadTask e = new FontLoader.FontDownloadTask(url);
                                    // If the executor refuses the task, the URL leaves
                                    // pendingFonts so a later loadFont can try again; its status
                                    // stays false.
                                    BackgroundExecutor.execute(e);
                                } catch (RejectedExecutionException e) {
                                    if(!TextUtils.isEmpty(url)) {
                                        synchronized(this.lock) {
                                            this.pendingFonts.remove(url);
                                        }
                                    }
                                }
                            } else {
                                this.loadStatus.put(url, Boolean.valueOf(true));
                            }
                        } else {
                            Logger.e("f", "doLoadImage--->key==null!");
                        }
                    } else {
                        Logger.e("f", "doLoadImage--->imageurl==null!");
                    }
                }
            }
        }

    }

    /**
     * An empty map counts as all loaded. Example: {a: true, b: false} stops at b and returns
     * false.
     */
    public boolean allLoaded() {
        Iterator<Boolean> iterator = this.loadStatus.values().iterator();

        Boolean b;
        do {
            if(!iterator.hasNext()) {
                return true;
            }

            b = iterator.next();
        } while(b.booleanValue());

        return false;
    }

    /**
     * A null or empty list counts as loaded; a listed URL that loadStatus has never seen counts as
     * not loaded.
     */
    public boolean allListedLoaded(List<String> fontArr) {
        if(fontArr != null && !fontArr.isEmpty()) {
            Iterator<String> iterator = fontArr.iterator();
            String item = null;

            Boolean b;
            do {
                if(!iterator.hasNext()) {
                    return true;
                }

                item = iterator.next();
                b = this.loadStatus.get(item);
            } while(b != null && b.booleanValue());

            return false;
        } else {
            return true;
        }
    }

    /**
     * With a callback set and every status true, this reports completion. Otherwise it requests
     * each URL still false again and does not call the callback.
     */
    public void notifyIfComplete() {
        if(this.callback != null && this.allLoaded()) {
            this.callback.onCompleted();
        } else if(this.loadStatus != null && this.loadStatus.size() > 0) {
            Iterator<String> iterator = this.loadStatus.keySet().iterator();

            // loadFont may write to loadStatus during this loop, but only for keys already
            // present, so the key set being iterated does not change.
            while(iterator.hasNext()) {
                String fontKey = iterator.next();
                if(!(this.loadStatus.get(fontKey)).booleanValue()) {
                    this.loadFontAsync(fontKey);
                }
            }
        } else if(this.callback != null) {
            this.callback.onCompleted();
        }

    }

    /**
     * Holder idiom: the JVM creates the instance once, when FontLoaderHolder is first used, as
     * getInstance does.
     */
    public static final class FontLoaderHolder {
        public static final FontLoader instance = new FontLoader();
    }

    /**
     * Downloads one font URL to a temporary file in the font_asset folder, renames it to the path
     * from getFontPath, then posts the outcome to the main thread.
     */
    public final class FontDownloadTask implements Runnable {
        public final FontLoader loader = FontLoader.this;
        public String fontName;

        public FontDownloadTask(String fontName) {
            this.fontName = fontName;
        }

        @Override
        public void run() {
            if(this.fontName != null) {
                Object[] args = new Object[]{FontLoader.getCachePath(), "font_asset"};
                String downloadFileName = String.format("%s/%s", args);
                String targetFolder = FontLoader.getFontPath(this.fontName);
                // If the target file already exists, nothing is fetched and no result is posted.
                if(!MessageBuilder.fileExists(targetFolder)) {
                    File file = new File(downloadFileName);
                    if(!file.exists()) {
                        file.mkdirs();
                    }

                    boolean result = false;
                    int attempt = 0;

                    // Makes up to three attempts, each with a fresh temp file. Example: if attempt
                    // 1 fails to download and attempt 2 succeeds, result becomes the outcome of
                    // the rename and the loop stops.
                    while(attempt < 3) {
                        ++attempt;

                        try {
                            File tempFile = File.createTempFile("source", ".ttf", new File(downloadFileName));
                            result = HttpDownloader.pull(this.fontName, tempFile.getAbsolutePath());
                            if(result) {
                                result = tempFile.renameTo(new File(targetFolder));
                                break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    TaskDispatcher.getInstance().postToMain(new CallbackRunner(1, this, result));
                }
            }
        }
    }


    public interface FontLoadCallback {
        void onStarted();

        void onFailed();

        void onCompleted();
    }
}
