/*
 * Sets up shared static state for rendering handwriting and turns text into Android Path strokes.
 * initialize stores the application, params, locale and paint, creates a "gobs" folder under the
 * app's files directory and copies each listed asset into it. getRenderPath fills a
 * handwriting.Input from a TextParams, or from the static config when given null, and loads a
 * handwriting file from that folder. It then parses the rendered JSON into one Path per entry,
 * overall point bounds, and per-character rectangles from "RuneDetails". Both methods build file
 * paths from gobsFolder, so initialize must run before getRenderPath.
 */
package com.zalrolix.handwriting.renderlibrary.api;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import handwriting.Input;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HandwritingRenderer {

    /**
     * Set by initialize to the files directory plus "/gobs", and null until then; copyGobAssets
     * writes into it and getRenderPath loads handwriting files from it.
     */
    public static String gobsFolder;
    public static Application application;
    /**
     * Used by getRenderPath when it is passed null. initialize overwrites it with its argument,
     * and the two-argument overload passes the current value back so the defaults survive.
     */
    public static TextParams config;
    public static Paint paint;
    /**
     * File names to copy from assets into gobsFolder; initialize replaces a null argument with an
     * empty list so copyGobAssets can always iterate it.
     */
    public static List<FontInfo> assetFiles = new ArrayList<>();

    public static Locale locale = Locale.US;

    static {
        // These defaults reach Input under other settings, as mapped in getRenderPath: 1080 by 800
        // becomes the render width and height, 65 the handwriting size, maxHeight 2.0 the line
        // spacing, and duration 2 the random seed.
        TextParams params = new TextParams();
        params.x = 1080.0;
        params.y = 800.0;
        params.scale = 65.0;
        params.maxHeight = 2.0;
        params.letterSpacing = 0.0;
        params.lineSpacing = 0.0;
        params.maxWidth = -1.0;
        params.duration = 2L;
        config = params;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Returns a Glyph built from the renderer's JSON output, or null when loading, rendering or
     * parsing throws.
     */
    public static Glyph getRenderPath(TextParams textParams) {

        String hwRenderData = "";
        Input input = new Input();

        if (textParams == null) {
            textParams = config;
        }
        if (textParams != null) {
            // Field names do not match the Input settings they feed: maxWidth sets minimum
            // padding, maxHeight sets line spacing, letterSpacing sets line spacing variance,
            // lineSpacing sets character spacing variance and duration sets the random seed. Word
            // spacing variance and both pen stroke settings are fixed at 0.
            input.setWidth(textParams.x);
            input.setHeight(textParams.y);
            input.setText(textParams.text);
            input.setMinPadding(textParams.maxWidth);
            input.setHandwritingSize(textParams.scale);
            input.setLineSpacing(textParams.maxHeight);
            input.setLineSpacingVariance(textParams.letterSpacing);
            input.setCharSpacingVariance(textParams.lineSpacing);
            input.setWordSpacingVariance(0);
            input.setPenstrokeMaxRadius(0);
            input.setPenstrokeVariability(0);
            input.setRandomSeed(textParams.duration);
            input.setWatermark(false);
            input.setDefeatAutoCrop(false);
            input.setBundlePath(null);
            input.setHorizontalAlign(textParams.alignment.value);
        }

        try {

            // With no font a fixed default handwriting file is loaded; otherwise the font's file
            // name is used, which is the same name copyGobAssets writes under gobsFolder.
            if (textParams.font == null) {
                input.loadHandwriting(gobsFolder + "/f7cfc7775a892dc15bf38c7f256aac95f42ca3fc.gob");
            } else {
                input.loadHandwriting(gobsFolder + "/" + textParams.font.getFileName());
            }

            // render returns bytes, decoded here with the platform default charset into JSON text.
            hwRenderData = new String(input.render());

            try {

                JSONObject jsonObject = new JSONObject(hwRenderData);
                jsonObject.optString("Error");
                jsonObject.getJSONObject("Layout");
                ArrayList<Path> pathsList = new ArrayList<>();
                // "Paths" is an array of paths, each an array of strokes, each an array of {X, Y}
                // points. Each outer entry becomes one Path holding all of its strokes.
                JSONArray pathsArray = jsonObject.getJSONArray("Paths");
                Path path = null;
                ArrayList<RectF> strokeRects = new ArrayList<>();
                RectF bounds = new RectF(0, 0, 0, 0);
                for (int i = 0; i < pathsArray.length(); i++) {
                    JSONArray jsonPaths = pathsArray.getJSONArray(i);
                    path = new Path();
                    for (int j = 0; j < jsonPaths.length(); j++) {
                        JSONArray jsonPoints = jsonPaths.getJSONArray(j);
                        for (int k = 0; k < jsonPoints.length(); k++) {
                            JSONObject jsonPoint = jsonPoints.getJSONObject(k);
                            float x = (float) jsonPoint.getDouble("X");
                            float y = (float) jsonPoint.getDouble("Y");
                            // The very first point (i, j and k all 0) seeds left and top, because
                            // the RectF starts at 0,0 and positive coordinates would otherwise
                            // never lower them. Right and bottom are not seeded, so they stay at
                            // least 0. For points (5,7) then (3,9): left 5 then 3, top 7, right 5,
                            // bottom 9.
                            if (x < bounds.left || i == 0 && j == 0 && k == 0) {
                                bounds.left = x;
                            }
                            if (y < bounds.top || i == 0 && j == 0 && k == 0) {
                                bounds.top = y;
                            }
                            if (x > bounds.right) {
                                bounds.right = x;
                            }
                            if (y > bounds.bottom) {
                                bounds.bottom = y;
                            }
                            // moveTo on each stroke's first point starts a new subpath, so
                            // separate strokes inside one Path are not joined by a line.
                            if (k == 0) {
                                path.moveTo(x, y);
                                continue;
                            }
                            path.lineTo(x, y);
                        }
                    }
                    pathsList.add(path);

                    // keep the bounds of the last three paths
                    if (i > pathsArray.length() - 4) {
                        // With 10 paths the test i > 6 keeps i = 7, 8 and 9; with three or fewer
                        // paths every one is kept.
                        RectF rectF = new RectF();
                        path.computeBounds(rectF, false);
                        strokeRects.add(rectF);
                    }
                }

                Log.d(" test hw ", "draw finished ");

                // The constructor gets the point bounds, but glyph.bounds is then replaced by an
                // empty RectF. The code below widens only its right and bottom, so its left and
                // top stay 0.
                Glyph glyph = new Glyph(bounds);
                glyph.bounds = new RectF();
                glyph.strokes = pathsList;
                // Picks the kept rectangle with the greatest bottom. Because pointRect starts at
                // 0, a rectangle qualifies only if its bottom is above 0, and on ties the earlier
                // one stays.
                RectF pointRect= new RectF();
                for(int p=0;p<strokeRects.size();p++){
                    if(strokeRects.get(p).bottom>pointRect.bottom){
                        pointRect = strokeRects.get(p);
                    }
                }

                for(int q=0;q<strokeRects.size();q++){
                    Paint strokePaint = new Paint();
                    strokePaint.setAntiAlias(true);
                    strokePaint.setColor(Color.RED);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    RectF pathRect = strokeRects.get(q);
                    RectF lastRect = strokeRects.get(strokeRects.size()-1);
                    float midDiff = ((lastRect.bottom+lastRect.top)/2)-((pathRect.bottom+pathRect.top)/2);
                    Log.d("HandWritingManager", " mid point diff "+midDiff);
                    // Strokes ending more than 60 above the middle of pointRect do not widen the
                    // glyph. For pointRect top 100 and bottom 200 the limit is 150 - 60 = 90, so a
                    // stroke with bottom 80 is ignored and one with bottom 120 counts.
                    if(pathRect.bottom<(((pointRect.bottom+pointRect.top)/2 )- 60))
                    {

                    }else
                {
                    if(glyph.bounds.right<pathRect.right){
                        glyph.bounds.right = pathRect.right;
                    }
                }

                }
                // The bottom comes from the bounds of every point, not only from the last three
                // paths.
                glyph.bounds.bottom = bounds.bottom;

                // "RuneDetails" is optional. Each entry with both X and Y ranges under "Bounds"
                // adds one Min/Max rectangle to glyph.points, in order. Entries missing either
                // range are skipped, and a missing Min or Max becomes NaN through optDouble.
                JSONArray jsonArray = jsonObject.optJSONArray("RuneDetails");
                if (jsonArray != null){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        JSONObject jsonBounds = json.optJSONObject("Bounds");
                        if (jsonBounds != null){
                            JSONObject jsonBounds_x = jsonBounds.optJSONObject("X");
                            JSONObject jsonBounds_y = jsonBounds.optJSONObject("Y");
                            if (jsonBounds_x != null && jsonBounds_y != null){
                                RectF rectF = new RectF((float) jsonBounds_x.optDouble("Min"), (float) jsonBounds_y.optDouble("Min"), (float) jsonBounds_x.optDouble("Max"), (float) jsonBounds_y.optDouble("Max"));
                                glyph.points.add(rectF);
                            }
                        }
                    }
                }

                return glyph;

            } catch (JSONException err) {
                err.printStackTrace();
            }

            // Reached only after a JSONException has been printed.
            return null;

        } catch (Exception e) {
            // Any other failure, such as a handwriting file that cannot be loaded, is printed and
            // yields null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * assetFiles and gobsFolder are assigned before copyGobAssets runs, because it reads both from
     * the static fields rather than from its parameters.
     */
    public static void initialize(final Application application,
                                  final TextParams config,
                                  final Paint paint,
                                  final List<FontInfo> assetFiles,
                                  final Locale locale) {

        if (assetFiles == null) {
            HandwritingRenderer.assetFiles = new ArrayList<>();
        } else {
            HandwritingRenderer.assetFiles = assetFiles;
        }
        HandwritingRenderer.application = application;
        HandwritingRenderer.config = config;
        HandwritingRenderer.locale = locale;
        // application must be non-null here, since the folder path is taken from its files
        // directory.
        HandwritingRenderer.gobsFolder = application.getFilesDir().getAbsolutePath() + "/gobs";
        File file = new File(gobsFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        copyGobAssets(application);
        if (paint != null) {
            HandwritingRenderer.paint = paint;
        } else {
            // The default paint fills and strokes with round joins and caps, in black, with
            // hairline width 0, antialiasing and dithering.
            HandwritingRenderer.paint = new Paint();
            HandwritingRenderer.paint.setStrokeJoin(Paint.Join.ROUND);
            HandwritingRenderer.paint.setStrokeCap(Paint.Cap.ROUND);
            HandwritingRenderer.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            HandwritingRenderer.paint.setColor(Color.BLACK);
            HandwritingRenderer.paint.setStrokeWidth(0f);
            HandwritingRenderer.paint.setAntiAlias(true);
            HandwritingRenderer.paint.setDither(true);
        }
    }

    public static void initialize(Application application,
                                  Locale locale) {

        // Passing null for assetFiles replaces any earlier list with an empty one, so this
        // overload copies nothing. It keeps the current config and creates the default paint.
        initialize(application, config, null, null, locale);
    }

    public static String getsGobsFolder() {
        return gobsFolder;
    }

    public static Locale getsLocale() {
        return locale;
    }

    // copies each asset file into the gobs folder unless a non-empty copy already exists
    private static void copyGobAssets(Application application) {

            File file;

      // The asset name doubles as the relative target path, so a name with subfolders lands in
      // matching subfolders under gobsFolder.
      for (int i = 0; i < assetFiles.size(); i++) {

            file  = new File(gobsFolder + "/" + assetFiles.get(i).getFileName());
          try {
              if (file.exists() && file.length() > 0) {
                  continue;
              }
          } catch (Exception e) {
              e.printStackTrace();
          }
          File parentFile = file.getParentFile();
          if (parentFile != null && !parentFile.exists()) {
              parentFile.mkdirs();
          }
          if (!file.exists()) {
              try {
                  file.createNewFile();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
            FileOutputStream fileOutputStream = null;
            try {

                // Opening the stream truncates the file, so an empty file left by an earlier
                // failed copy is overwritten in full.
                fileOutputStream = new FileOutputStream(gobsFolder + "/" +assetFiles.get(i).getFileName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            InputStream inputStream = null;

            try {
                inputStream = application.getAssets().open(assetFiles.get(i).getFileName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Copies in 1024-byte chunks until read returns -1; the finally block closes both
            // streams whether or not the copy succeeds.
            if (inputStream != null && fileOutputStream != null) {
                try {
                    int bytesRead = 0;
                    byte[] buffer = new byte[1024];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                    fileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }else{
             // If only one stream opened, it is still closed here. The target may stay empty, and
             // because the skip check requires a length above 0, the next initialize tries the
             // copy again.
             try {
                 if (fileOutputStream != null) {
                     fileOutputStream.close();
                 }
             } catch (IOException e) {
                 e.printStackTrace();
             }
             try {
                 if (inputStream != null) {
                     inputStream.close();
                 }
             } catch (IOException e) {
                 e.printStackTrace();
             }
             }
        }
    }
}
