/*
 * Keeps the process-wide holiday templates: a map from template id to template, the ordered list
 * shown to users, and the raw JSON of each newly added design. Building the singleton loads every
 * JSON file in the cache directory under the shared lock when no display list exists yet. Each
 * file goes through parseTemplates with parseData false, which merges its designs into the map and
 * rebuilds the display list from ids saved in preferences. requestTemplates runs a fetch on the io
 * scheduler and reports its status list to listeners on the main thread.
 */
package app.holiday;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayTemplate;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager;

import app.core3.AppPreferences;
import app.core3.AppState;
import app.display.FileUtils2;
import app.security.prefs.JsonFileReader;
import app.ui.MathUtils;
import app.layout3.JsonFileFilter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import selbedex.ui.SessionKeyHelper;
import googlephoto.search.MultiCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TemplateCache {
  /**
   * isReady treats null and empty alike, so the lookups below stay closed until this list has
   * entries.
   */
  public static ArrayList<HolidayTemplate> displayTemplates;
  /**
   * Held while the constructor loads files and while requestTemplates sets up its subscription;
   * onNext does not take it.
   */
  public static final ReentrantLock lock = new ReentrantLock();
  /**
   * Set before the fetch starts and cleared only in onNext, so a call made while a fetch is in
   * flight returns at once.
   */
  public static boolean loading = false;
  public static TemplateCache instance = null;
  public static HashMap<String, HolidayTemplate> templateMap = null;
  /**
   * Grows by one entry for each design whose id is not yet in the map; a replaced design is not
   * appended again.
   */
  public static JSONArray templateJson = new JSONArray();
  public static String displayTemplatePrefix = "DisplayTemplate";
  public static String displayTemplateCountKey = "DisplayTemplateCount";

  public static String holidayId = null;
  public static String dataKey = "data";
  public static String resultKey = "result";
  public static String designsKey = "designs";
  public static String holidayIdKey = "holiday_id";
  public static String appKey = "_app";
  public static String deviceKey = "_device";

  public ArrayList<TemplateListener> listeners = new ArrayList<>();

  public TemplateCache() {
    super();
    new HashMap<String, HolidayTemplate>();

    // Disk loading is skipped once a display list exists, so later instances do not re-read the
    // files.
    if (!isReady()) {
      lock.lock();
      try {
        String templatePath = getLayoutTemplateCachePath();
        File dir = new File(templatePath);
        if (dir.exists()) {
          // Files are parsed in listing order; a later file overwrites templates with the same id,
          // and each file rebuilds displayTemplates from preferences.
          String[] files = dir.list(new JsonFileFilter());
          if (files != null && files.length > 0)
            for (String filePath : files) {
              updateFromFile(templatePath, filePath);
            }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      finally {
        lock.unlock();
      }
    }
  }

  public static boolean isReady() {
    return displayTemplates != null && displayTemplates.size() > 0;
  }

  /**
   * Prefers the internal "SelbeDexTemplates" path. The result always ends in "/" so file names can
   * be appended directly.
   */
  public static String getLayoutTemplateCachePath() {
    Context context = AppState.getApplication().getApplicationContext();
    String cachePath;
    String tmpCacheName = "SelbeDexTemplates";
    String tmp = context.getFileStreamPath(tmpCacheName).getPath();
    // The external-storage and cache-dir fallbacks below apply only when this path is null or
    // empty.
    if (tmp != null && !tmp.isEmpty()) {
      cachePath = tmp;
    }
    else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !FileUtils2.isExternalStorageRemovable()) {
      cachePath = FileUtils2.getExternalCacheDir(context).getPath();
    }
    else {
      cachePath = context.getCacheDir().getPath();
    }
    cachePath = MathUtils.concatStrings(cachePath, "/");
    return cachePath;
  }

  /**
   * On a miss, reloads SelbeDexTemplates.json and retries once. That reload goes through
   * parseTemplates with parseData false, which also rebuilds displayTemplates.
   */
  public static HolidayTemplate getSelbeDexTemplate(String templateID) {
    // templateMap is read without a null check; this holds because parseTemplates assigns
    // templateMap before it assigns displayTemplates.
    if (!isReady()) {
      return null;
    }

    if (!templateMap.containsKey(templateID)) {
      String templatePath = getLayoutTemplateCachePath();
      updateFromFile(templatePath, "SelbeDexTemplates.json");
      if (!templateMap.containsKey(templateID)) {
        return null;
      }
    }
    return templateMap.get(templateID);
  }

  public static TemplateCache getInstance() {
    if (instance == null) {
      instance = new TemplateCache();
    }
    return instance;
  }

  /**
   * Returns true only when result is true and data exists. Designs are optional: data without them
   * returns true and leaves the map and display list untouched, while a designs value that is not
   * an array returns false. With parseData true the display list becomes every parsed design in
   * array order; with false it is rebuilt from ids saved in preferences.
   */
  public static boolean parseTemplates(JSONObject paramJSONObject, boolean parseData) {
    if (paramJSONObject == null) {
      return false;
    }
    try {
      if (paramJSONObject.opt(resultKey) == null) {
        return false;
      }
      if (paramJSONObject.getBoolean(resultKey)) {
        if (paramJSONObject.opt(dataKey) == null) {
          return false;
        }
        JSONObject data = paramJSONObject.getJSONObject(dataKey);
        // An existing map is updated in place, so designs from earlier calls survive unless a new
        // design has the same id.
        HashMap<String, HolidayTemplate> items = templateMap;
        if (items == null) {
          items = new HashMap<String, HolidayTemplate>();
        }
        // optString yields an empty string when holiday_id is absent, so holidayId becomes empty
        // rather than null.
        holidayId = data.optString(holidayIdKey);
        // A non-empty holiday id that differs from the chosen one resets the shown flag; an empty
        // id leaves it alone.
        if (!TextUtils.isEmpty(holidayId) && !holidayId.equals(HolidayChoiceManager.getInstance().holidayId)) {
          HolidayChoiceManager.getInstance().setHasHcpcuShown(false);
        }
        if (data.opt(designsKey) != null) {
          JSONArray array = data.optJSONArray(designsKey);
          if (array == null) {
            return false;
          }
          ArrayList<HolidayTemplate> templateArrayList = new ArrayList<HolidayTemplate>();
          for (int i = 0; i < array.length(); i++) {
            // A non-object element makes the cast throw and the method return false; entries
            // already put into an existing map stay there.
            JSONObject templateObject = (JSONObject) array.get(i);
            MDBaseHolidayTemplate holidayTemplate = new HolidayTemplate(templateObject);
            if (parseData) {
              templateArrayList.add((HolidayTemplate) holidayTemplate);
            }
            if (!items.containsKey(holidayTemplate.getTemplateID())) {
              items.put(holidayTemplate.getTemplateID(), (HolidayTemplate) holidayTemplate);
              templateJson.put(templateJson.length(), templateObject);
            }
            else {
              items.remove(holidayTemplate.getTemplateID());
              items.put(holidayTemplate.getTemplateID(), (HolidayTemplate) holidayTemplate);
            }
          }
          templateMap = items;

          if (parseData) {
            displayTemplates = templateArrayList;
          }
          else {
            // Example: a saved count of 3 reads the session-prefixed keys DisplayTemplate0 to
            // DisplayTemplate2 and keeps only ids present in the map, so the list may end with
            // fewer than 3 entries; with no saved count, 10 keys are read.
            int count = AppPreferences.instance()
                .getInt(SessionKeyHelper.getInstance().addSisPrefix(displayTemplateCountKey), 10);
            if (displayTemplates == null) {
              displayTemplates = new ArrayList<HolidayTemplate>();
            }
            else {
              displayTemplates.clear();
            }
            for (int j = 0; j < count; j++) {
              String filePath = AppPreferences.instance()
                  .getString(SessionKeyHelper.getInstance().addSisPrefix(displayTemplatePrefix + j), null);
              if (filePath != null) {
                HolidayTemplate holidayTemplate = templateMap.get(filePath);
                if (holidayTemplate != null) {
                  displayTemplates.add(holidayTemplate);
                }
              }
            }
          }
        }
        return true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return false;
  }

  /**
   * Returns at once while loading is set. Otherwise the work runs through MultiCallback on the io
   * scheduler, and its result, cast to a list whose first element is a status string, reaches
   * onNext on the main thread.
   */
  public final void requestTemplates() {
    if (loading) {
      return;
    }
    lock.lock();
    loading = true;
    try {
      Observable observable = Observable.just(Boolean.TRUE)
          .map(new MultiCallback(this, 5));
      observable.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
          .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new Observer() {
            @Override
            public void onSubscribe(@NonNull io.reactivex.rxjava3.disposables.Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object resource) {
              ArrayList status = (ArrayList) resource;
              loading = false;
              // A fetched holiday id that differs from the chosen one clears the card items before
              // any listener runs.
              if (holidayId != null) {
                String chosenHolidayId = HolidayChoiceManager.getInstance().holidayId;
                if (!holidayId.equals(chosenHolidayId)) {
                  HolidayChoiceManager.clearCardItems();
                }
              }
              if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                  if (listeners.get(i) != null) {
                    // Example: status ["Succeeded"] calls LayoutTemplateSucceeded because the
                    // match ignores case; [] calls LayoutTemplateFailed(null); ["failed"] calls
                    // LayoutTemplateFailed("failed").
                    if (status.size() > 0 && ((String) status.get(0)).compareToIgnoreCase(succeededValue) == 0) {
                      (listeners.get(i)).LayoutTemplateSucceeded();
                    }
                    else if (status.size() <= 0) {
                      (listeners.get(i)).LayoutTemplateFailed(null);
                    }
                    else {
                      (listeners.get(i)).LayoutTemplateFailed((String) status.get(0));
                    }
                  }
                }
              }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

          });
    }
    finally {
      lock.unlock();
    }
  }

  /**
   * False until the display list has entries, even when the map already holds the id.
   */
  public static boolean isContainInTemplateMap(String templateId) {
    if (!isReady()) {
      return false;
    }
    return templateMap.containsKey(templateId);
  }

  /**
   * The path is joined by plain concatenation, so directory must end in a separator, as the result
   * of getLayoutTemplateCachePath does; read or parse failures are printed and otherwise ignored.
   */
  public static void updateFromFile(String directory, String filePath) {
    try {
      JSONObject object = JsonFileReader.getJSONFormFile(directory + filePath);
      parseTemplates(object, false);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Compared, ignoring case, with the first status entry in onNext.
   */
  public static String succeededValue = "succeeded";
  public static String failedValue = "failed";
  public static String messageKey = "message";

  public static String getHolidayId() {
    return holidayId;
  }

  /**
   * Its methods are called on the main thread from onNext, once per listener for each completed
   * fetch.
   */
  public static interface TemplateListener {
    void LayoutTemplateSucceeded();
    void LayoutTemplateFailed(String paramString);
  }

}
