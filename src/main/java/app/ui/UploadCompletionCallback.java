package app.ui;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import app.reactive.ResultFunction;
import app.upload.ImageUploader;
import app.upload.SelectedPhoto;

public final class UploadCompletionCallback implements androidx.camera.core.impl.r_2.a_2, FeatureManager.Callback, OnCompleteListener, ResultFunction {
   public final int kind;

   public UploadCompletionCallback(int kind) {
      this.kind = kind;
   }

   @Override
   public final boolean a(androidx.camera.core.impl.r_2.b_2 entry) {
      boolean result;
      // True only when both the d and c flags are set.
      if (entry.d && entry.c) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final Object apply(Object value) {
      // kind is ignored here; every instance starts an upload for a SelectedPhoto.
      switch (this.kind) {
         default:
            return ImageUploader.startUpload((SelectedPhoto)value);
      }
   }

   @Override
   public final void onCompleted(boolean enabled) {
      // Kinds 4 and 5 have their own targets; every other value goes to InstrumentManager.b.
      switch (this.kind) {
         case 4:
            FacebookSdk.c(enabled);
            break;
         case 5:
            AppEventsManager$start$1.d(enabled);
            break;
         default:
            InstrumentManager.b(enabled);
      }

   }

   @Override
   public final void onComplete(Task task) {
   }
}
