/*
 * Caches per-orientation background bitmaps decoded from drawable resources, and hands out
 * fixed-size rectangles for each orientation. Each cache array is indexed by the orientation's
 * ordinal. A getter decodes through decodeBitmap when its slot is empty or the garbage collector
 * has cleared the soft reference. The release methods recycle a live bitmap and null its slot, so
 * the next getter call decodes again. A Bitmap fetched before a release is recycled with it and
 * must not be drawn afterwards. The rectangles are built anew on every call, and an 8x10 set is
 * picked by type string.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import java.lang.ref.SoftReference;

public final class EaselImages
{
  /**
   * Each array has one soft-reference slot per orientation ordinal, so ordinals must be 0 to 2; a
   * larger one throws ArrayIndexOutOfBoundsException.
   */
  public static SoftReference<Bitmap>[] primaryCache = new SoftReference[3];
  public static SoftReference<Bitmap>[] secondaryCache = new SoftReference[3];
  public static SoftReference<Bitmap>[] easelCache = new SoftReference[3];
  public static SoftReference<Bitmap>[] easel8x10Cache = new SoftReference[3];

  /**
   * Decodes at sample size 1, so at full resolution. Any Exception is printed and null returned,
   * but OutOfMemoryError is an Error, so it passes through to the caller.
   */
  public static Bitmap decodeBitmap(int bitmapId)
  {
    Bitmap myBitmap = null;
    try {
      BitmapFactory.Options bfOptions = new BitmapFactory.Options();
      bfOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(PurpleRainApp.getLastInstance().getResources(), bitmapId, bfOptions);
      bfOptions.inJustDecodeBounds = false;
      bfOptions.inSampleSize = 1;
      myBitmap = BitmapFactory.decodeResource(PurpleRainApp.getLastInstance().getResources(), bitmapId, bfOptions);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return myBitmap;
  }

  /**
   * Recycles the live bitmap in each slot and nulls the slot. A slot whose reference was already
   * cleared keeps its empty SoftReference, so it stays non-null but yields nothing.
   */
  public static void releasePrimaryBitmaps(EaselTemplate.PhotoOrientation orientation) {
    if (primaryCache[orientation.ordinal()] != null) {
      Bitmap bitmap = primaryCache[orientation.ordinal()].get();
      if (bitmap != null) {
        bitmap.recycle();
        primaryCache[orientation.ordinal()] = null;
      }
    }
    if (secondaryCache[orientation.ordinal()] != null) {
      Bitmap bitmap = secondaryCache[orientation.ordinal()].get();
      if (bitmap != null) {
        bitmap.recycle();
        secondaryCache[orientation.ordinal()] = null;
      }
    }
  }

  /**
   * Recycles and nulls each slot that holds a live bitmap; a cleared reference is left in place,
   * which the getters treat as a miss.
   */
  public static void releaseEaselBitmaps(EaselTemplate.PhotoOrientation orientation) {
    if (easelCache[orientation.ordinal()] != null) {
      Bitmap bitmap = easelCache[orientation.ordinal()].get();
      if (bitmap != null) {
        bitmap.recycle();
        easelCache[orientation.ordinal()] = null;
      }
    }
    if (easel8x10Cache[orientation.ordinal()] != null) {
      Bitmap bitmap = easel8x10Cache[orientation.ordinal()].get();
      if (bitmap != null) {
        bitmap.recycle();
        easel8x10Cache[orientation.ordinal()] = null;
      }
    }
  }

  /**
   * On a miss, decodes the resource picked by ordinal. If decoding returns null, a reference to
   * null is stored, get() returns null, and the next call tries again. An OutOfMemoryError while
   * decoding also yields null.
   */
  public static Bitmap getEaselBGImage(EaselTemplate.PhotoOrientation orientation)
  {
    try {
      if ((easelCache[orientation.ordinal()] == null) || (easelCache[orientation.ordinal()].get() == null)) {
        int resId = 0;
        switch (orientation.ordinal()) {
        case 0:
          resId = R.drawable.easel_v2_overly_square;
          break;
        case 1:
          resId = R.drawable.easel_v2_overly_portrait;
          break;
        default:
          resId = R.drawable.easel_v2_overly_landscape;
        }
        easelCache[orientation.ordinal()] = new SoftReference(decodeBitmap(resId));
      }
      return easelCache[orientation.ordinal()].get();
    } catch (OutOfMemoryError e) {
    }
    return null;
  }

  /**
   * Same caching as getEaselBGImage but on its own array; ordinals 0 and 1 map to one shared
   * resource.
   */
  public static Bitmap getEaselBGImage8x10(EaselTemplate.PhotoOrientation orientation) {
    try {
      if ((easel8x10Cache[orientation.ordinal()] == null) || (easel8x10Cache[orientation.ordinal()].get() == null)) {
        int resId = 0;
        switch (orientation.ordinal()) {
        case 0:
          resId = R.drawable.easel_v2_810_overly_portrait;
          break;
        case 1:
          resId = R.drawable.easel_v2_810_overly_portrait;
          break;
        default:
          resId = R.drawable.easel_v2_810_overly_landscape;
        }
        easel8x10Cache[orientation.ordinal()] = new SoftReference(decodeBitmap(resId));
      }
      return easel8x10Cache[orientation.ordinal()].get();
    } catch (OutOfMemoryError e) {
    }
    return null;
  }

  /**
   * Size depends only on the ordinal: 0 gives 768 by 722, 1 gives 780 by 1069, any other 1058 by
   * 764.
   */
  public static Rect getEaselMaskImage(EaselTemplate.PhotoOrientation orientation)
  {
    try {
      Rect maskImageRect = new Rect();
      maskImageRect.left = 0;
      maskImageRect.top = 0;
      switch (orientation.ordinal()) {
      case 0:
        maskImageRect.right = 768;
        maskImageRect.bottom = 722;
        break;
      case 1:
        maskImageRect.right = 780;
        maskImageRect.bottom = 1069;
        break;
      default:
        maskImageRect.right = 1058;
        maskImageRect.bottom = 764;
      }
      return maskImageRect; } catch (OutOfMemoryError e) {
    }
    return null;
  }

  public static Rect getEaselMaskImageCommon(EaselTemplate.PhotoOrientation orientation, String type) {
    // "easel_8x10", matched ignoring case, uses the 8x10 rectangles below. Every other type gets the
    // default rectangles, and a null type throws before the try.
    if(!type.equalsIgnoreCase("easel_8x10")){
      return getEaselMaskImage(orientation);
    }
    // 8x10 sizes: ordinals 0 and 1 both give 866 by 1069, any other 1061 by 846.
    Rect maskImageRect = null;
    try {
      maskImageRect = new Rect();
      maskImageRect.left = 0;
      maskImageRect.top = 0;
      switch (orientation.ordinal()) {
      case 0:
        maskImageRect.right = 866;
        maskImageRect.bottom= 1069;
        break;
      case 1:
        maskImageRect.right = 866;
        maskImageRect.bottom= 1069;
        break;
      default:
        maskImageRect.right = 1061;
        maskImageRect.bottom = 846;
      }
      return maskImageRect; } catch (OutOfMemoryError e) {
    }
    return null;
  }
}
