package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import app.deals.DealsState;
import app.display.RootCheckUtil;
import app.reactive.Consumer2;
import app.reactive.ResultFunction;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;
import com.google.android.datatransport.Transformer;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.perf.v1.PerfMetric;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockGalleryProvider;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * One class serves many callback interfaces; kind picks the branch in methods that switch on it,
 * and unlisted values take the default branch.
 */
public final class MultiplexCallback implements androidx.camera.core.impl.r_2.a_2, FeatureManager.Callback,
      TextInputLayout.LengthCounter, LibraryVersionComponent.VersionExtractor, ComponentRegistrarProcessor,
      Transformer, MDResourceHelper.ImageLoadCallback, RootCheckUtil.RootCallback, ResultFunction, Converter,
      PreferencesRepository.CacheLoadSuccessCallback, Consumer2 {
   public final int kind;

   public MultiplexCallback(int kind) {
      this.kind = kind;
   }

   @Override
   public final boolean a(androidx.camera.core.impl.r_2.b_2 entry) {
      // The result is the entry's c flag, for every kind.
      return entry.c;
   }

   @Override
   public final Object apply(Object value) {
      // Only kinds 11 and 12 are handled explicitly; every other kind treats value as a
      // JSONObject, so a wrong type throws ClassCastException.
      switch (this.kind) {
         case 11:
            return DataTransportCrashlyticsReportSender.a((CrashlyticsReport)value);
         case 12:
            return ((PerfMetric)value).toByteArray();
         default:
            return ShutterStockGalleryProvider.passThroughSearchResult((JSONObject)value);
      }
   }

   @Override
   public final void onImageResult(String url, View view, Bitmap bitmap) {
      switch (this.kind) {
         case 13:
            // only the field read happens; the value is unused
            DealsState state = DealsState.INSTANCE;
            break;
         default:
            // Every kind except 13 requires view to be an ImageView, or the cast throws.
            int defaultIndex = MDSelfInkPersonalizeFragment.DEFAULT_INDEX;
            ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
      }

   }

   @Override
   public final void onCompleted(boolean enabled) {
      // Kinds 5 and 6 have their own targets; all others, unknown ones included, go to
      // InstrumentManager.
      switch (this.kind) {
         case 5:
            FacebookSdk.g(enabled);
            break;
         case 6:
            AppEventsManager$start$1.a(enabled);
            break;
         default:
            InstrumentManager.a(enabled);
      }

   }

   @Override
   public final Object convert(Object value) throws IOException {
      ResponseBody body = (ResponseBody)value;
      // Returns null rather than an error when the body is not valid JSON; an IOException while
      // reading still propagates.
      JSONObject json = null;

      try {
         // string() reads the whole body, so the body can be consumed only once.
         json = new JSONObject(body.string());
         return json;
      } catch (JSONException e) {
         return json;
      }
   }

   @Override
   public final int countLength(Editable editable) {
      return TextInputLayout.c(editable);
   }

   @Override
   public final String extract(Object context) {
      return FirebaseCommonRegistrar.a((Context)context);
   }

   @Override
   public final List processRegistrar(ComponentRegistrar registrar) {
      return registrar.getComponents();
   }

   @Override
   public final void accept(Object value) {
      // Only the cast and a static field read happen; a non-JSONObject argument throws
      // ClassCastException.
      JSONObject json = (JSONObject)value;
      float referenceWidth = MDInkPCAActivity.referenceWidth;
   }

   @Override
   public final void onSuccess(JSONObject json) {
      PreferencesRepository.applyCachedPreferences(json);
   }
}
