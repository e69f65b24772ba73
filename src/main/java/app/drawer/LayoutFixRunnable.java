/*
 * Adjusts StartActivity's banner container after layout, using a measured reference TextView. On
 * the first run for a key and position, it caches the reference height. If textView has text, it
 * also grows the container and pushes the label and text down by that height. It then caches the
 * reference text size and copies it to the label and text views. Every run ends by showing the
 * banner container; once both keys are cached, that is all it does.
 */
package app.drawer;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.PreferenceStore;
import app.security.prefs.SecurePreferences;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.gallerylib.tools.MoreSecurePreferences;
import android.util.TypedValue;

public final class LayoutFixRunnable implements Runnable {
  public final StartActivity activity;
  public final String cacheKey;
  public final int position;
  public final TextView referenceView;
  public final TextView textView;
  public final TextView labelView;

  public LayoutFixRunnable(StartActivity activity, String cacheKey, int position,
                    TextView referenceView, TextView textView, TextView labelView) {
    this.activity = activity;
    this.cacheKey = cacheKey;
    this.position = position;
    this.referenceView = referenceView;
    this.textView = textView;
    this.labelView = labelView;
  }

  @Override
  public void run() {
    // First layout: remember the measured height and shift the views below it
    if (!PreferenceStore.instance().hasKey(cacheKey + position)) {
      // A zero height is not cached, so the key stays absent and the next run measures again. The
      // shift below still runs in that case and adds 0.
      if (referenceView.getHeight() > 0) {
        PreferenceStore store = PreferenceStore.instance();
        String key = cacheKey + position;
        // PreferenceStore.putInt takes the value first and the key second.
        store.putInt(referenceView.getHeight(), key);
      }
      if (!TextUtils.isEmpty(textView.getText())) {
        // Example: container height 100 and reference height 40 give 140; a label top margin of 10
        // becomes 50, and the text margin grows by the same 40.
        ViewGroup.LayoutParams layoutParams = activity.bannerContainer.getLayoutParams();
        int height = layoutParams.height;
        layoutParams.height = referenceView.getHeight() + height;
        // The label and text views must have FrameLayout parameters, or these casts throw.
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) labelView.getLayoutParams();
        int labelTopMargin = labelParams.topMargin;
        labelParams.topMargin = referenceView.getHeight() + labelTopMargin;
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        int textTopMargin = textParams.topMargin;
        textParams.topMargin = referenceView.getHeight() + textTopMargin;
      }
    }
    // First layout: remember the text size and apply it to the other views
    if (!PreferenceStore.instance().hasKey(cacheKey + position + "size")) {
      if (referenceView.getHeight() > 0) {
        PreferenceStore store = PreferenceStore.instance();
        String key = cacheKey + position + "size";
        float textSize = referenceView.getTextSize();
        // The size is written directly to the underlying store: as a float with a synchronous
        // commit when encrypted is set, otherwise as a string through moreSecurePrefs.
        SecurePreferences preferences = store.store.preferences;
        if (preferences.encrypted) {
          SharedPreferences sharedPreferences = preferences.sharedPrefs;
          if (sharedPreferences != null) {
            sharedPreferences.edit().putFloat(key, textSize).commit();
          }
        } else {
          MoreSecurePreferences moreSecurePreferences = preferences.moreSecurePrefs;
          if (moreSecurePreferences != null) {
            moreSecurePreferences.putValue(key, Float.toString(textSize));
          }
        }
      }
      // Sizes are applied in pixels on every run until the size key exists, even when nothing was
      // cached.
      labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, referenceView.getTextSize());
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, referenceView.getTextSize());
    }
    activity.bannerContainer.setVisibility(View.VISIBLE);
  }
}
