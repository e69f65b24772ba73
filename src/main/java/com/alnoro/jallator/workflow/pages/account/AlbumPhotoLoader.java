/*
 * Fetches the photos of one album from the server in pages on a background AsyncTask and hands
 * them to a listener as a map keyed by photo id. loadAlbumPhotos cancels any task still running
 * and clears photosById. It then starts a task whose doInBackground calls loadPage repeatedly.
 * onPostExecute, on the main thread, copies the task's private map into photosById and calls
 * listener. runningTask is static, so a load started from any instance cancels the one before it.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.ApiUrls;

import android.os.AsyncTask;

import app.common.AppLog;
import app.core.ApiClient;
import app.log.Logger;

import com.zalrolix.fplib.workflow.selectphoto.common.MimeTypeUtil;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlbumPhotoLoader {
    /**
     * Filled only in onPostExecute and emptied at the start of each load; the listener receives
     * this map object itself.
     */
    public HashMap<String, Photo> photosById = new HashMap<>();
    /**
     * Once a task is cancelled, AsyncTask skips its onPostExecute, so a superseded load never
     * reaches the listener.
     */
    public static AsyncTask<String, Photo, ArrayList<Photo>> runningTask;

    public static AlbumPhotoLoader instance = null;
    public AlbumPhotoLoader.PhotosLoadedListener listener;

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static AlbumPhotoLoader getInstance() {
        if (instance == null) {
            instance = new AlbumPhotoLoader();
        }
        return instance;
    }

    public final void loadAlbumPhotos(String albumId) {
        // A null or empty albumId starts nothing and only logs an error; photosById is left
        // untouched.
        if (albumId != null && albumId.length() > 0) {
            try {
                if (runningTask != null) {
                    runningTask.cancel(true);
                }
            } catch (Exception e) {
                AppLog.error(e.toString());
            }

            photosById.clear();

            runningTask = new AsyncTask<String, Photo, ArrayList<Photo>>() {
                // Written only on the worker thread; photosById is changed only on the main
                // thread.
                private final HashMap<String, Photo> loadedById = new HashMap<>();

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected ArrayList<Photo> doInBackground(String... albumIds) {
                    if (albumId == null || albumId.length() == 0) {
                        publishProgress(null);
                        return null;
                    }
                    ArrayList<Photo> photoList = new ArrayList<>();
                    // The first request starts at offset 0 and later ones step by 1000, stopping
                    // at a page under 1000 entries or a list of 100000. For example, pages of
                    // 1000, 1000 and 400 mean requests from 0, 1000 and 2000 and a list of 2400.
                    int pageLength = loadPage(photoList, albumId, 0);
                    // keep fetching pages of 1000 while the previous page came back full
                    for (int pageIdx = 1000; pageLength >= 1000 && photoList.size() < 100000; pageIdx += 1000) {
                        pageLength = loadPage(photoList, albumId, pageIdx);
                    }

                    // A null result still reaches onPostExecute, so the listener is called with an
                    // empty map.
                    if (photoList.size() > 0) {
                        return photoList;
                    } else {
                        publishProgress(null);
                        return null;
                    }
                }

                @Override
                protected void onProgressUpdate(Photo... values) {
                }

                @Override
                protected void onPostExecute(ArrayList<Photo> result) {
                    super.onPostExecute(result);
                    // Keyed by id, so an id repeated across pages keeps its last Photo here while
                    // photoList holds every copy.
                    photosById.putAll(loadedById);

                    if (listener != null) {
                        listener.onPhotosLoaded(photosById);
                    }
                }

                // Posts album_id, include_album=0, from and limit=1000, plus the session key when
                // one exists, and appends parsed photos to photoList and this task's own map.
                // Returns the number of entries in the page.
                private int loadPage(ArrayList<Photo> photoList, String albumUuid, int from) {
                    HashMap<String, String> photoQuery = new HashMap<>();
                    photoQuery.put("album_id", albumUuid);
                    photoQuery.put("include_album", "0");
                    photoQuery.put("from", String.valueOf(from));
                    photoQuery.put("limit", String.valueOf(1000));
                    ApiClient.getsInstance();
                    String fromText = String.valueOf(from);
                    String limitText = String.valueOf(1000);
                    HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlGetAlbumInfo());
                    HashMap<String, String> postData = new HashMap<>();
                    ApiClient.addSessionKeyIfHave(postData);
                    postData.put("album_id", albumUuid);
                    postData.put("include_album", "0");
                    postData.put("from", fromText);
                    postData.put("limit", limitText);
                    // The request runs synchronously, which works because loadPage is only called
                    // from doInBackground.
                    JSONObject result = ApiClient.postRequestSync2(methodNameQueryMap, postData);
                    // A failed request or a response without a photos array counts as an empty
                    // page and ends paging.
                    if (result == null) {
                        return 0;
                    }

                    JSONArray photoArray;
                    try {
                        photoArray = result.getJSONArray("photos");
                    } catch (Exception e) {
                        try {
                            publishProgress(null);
                        } catch (Exception progressError) {
                            progressError.printStackTrace();
                        }
                        return 0;
                    }

                    try {
                        // Each entry needs id, url, width, height, sizes.s.url and sizes.ms.url.
                        // The first entry lacking one stops parsing for the rest of the page, and
                        // entries already added are kept.
                        for (int idx = 0; idx < photoArray.length(); ++idx) {
                            JSONObject photoObj = photoArray.getJSONObject(idx);
                            String photoId = photoObj.getString("id");
                            Photo photo = new Photo();
                            photo.from = Source.JallaTor;
                            photo.id = photoId;
                            photo.path = photoObj.getString("url");
                            photo.thumbPath = photoObj.getJSONObject("sizes").getJSONObject("s").getString("url");
                            photo.lowResPath = photoObj.getJSONObject("sizes").getJSONObject("ms").getString("url");
                            photo.height = photoObj.getInt("height");
                            photo.width = photoObj.getInt("width");
                            if (photoObj.has("photo_fmt")) {
                                String mime = photoObj.getString("photo_fmt");
                                photo.mimeType = MimeTypeUtil.getMimeType(mime);
                            }
                            photoList.add(photo);
                            publishProgress(photo);
                            loadedById.put(photoId, photo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The full array length is returned even if parsing stopped early, so a full
                    // page with a bad entry still lets paging go on.
                    return photoArray.length();
                }
            }.execute();
            return;
        }

        Logger.e("a", "getPhotos--->error! album_id==null!");
    }

    public static interface PhotosLoadedListener {
        void onPhotosLoaded(HashMap<String, Photo> photosById);

    }
}
