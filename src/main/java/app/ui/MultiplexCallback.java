/*
 * One object implements six callback interfaces, covering image loading, RxJava, Retrofit
 * conversion and cached preferences, so a single instance can be passed wherever any of them is
 * needed. Each callback does one fixed thing: pass a JSONObject to ShutterStockGalleryProvider,
 * set FIT_CENTER on a loaded image's view, parse a response body into a JSONObject, or hand loaded
 * JSON to PreferencesRepository.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.display.RootCheckUtil;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockGalleryProvider;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity;

import java.io.IOException;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public final class MultiplexCallback implements MDResourceHelper.ImageLoadCallback, RootCheckUtil.RootCallback,
      Function, Converter, PreferencesRepository.CacheLoadSuccessCallback, Consumer {
   /**
    * Set by the creator; no method here behaves differently for different values.
    */
   public final int kind;

   public MultiplexCallback(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object apply(Object value) {
      // value is taken as a JSONObject, so a wrong type throws ClassCastException.
      return ShutterStockGalleryProvider.passThroughSearchResult((JSONObject)value);
   }

   @Override
   public final void onImageResult(String url, View view, Bitmap bitmap) {
      switch (this.kind) {
         default:
            // Every kind requires view to be an ImageView, or the cast throws.
            int defaultIndex = MDSelfInkPersonalizeFragment.DEFAULT_INDEX;
            ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
      }

   }

   @Override
   public final Object convert(Object value) throws IOException {
      // Reads the body as one string, which consumes it. Text that is not a valid JSON object
      // yields null rather than an exception, but an IOException while reading still propagates.
      ResponseBody body = (ResponseBody)value;
      JSONObject json = null;

      try {
         json = new JSONObject(body.string());
         return json;
      } catch (JSONException e) {
         return json;
      }
   }

   @Override
   public final void accept(Object value) {
      // value must be a JSONObject, or the cast throws ClassCastException.
      JSONObject json = (JSONObject)value;
      float referenceWidth = MDInkPCAActivity.referenceWidth;
   }

   @Override
   public final void onSuccess(JSONObject json) {
      // Passes the loaded JSON on to PreferencesRepository to be stored.
      PreferencesRepository.savePreferenceIfNotReady(json);
   }
}
