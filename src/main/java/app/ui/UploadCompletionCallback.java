/*
 * Acts both as an RxJava Function that starts an upload for a SelectedPhoto and as a Play Core
 * completion listener whose onComplete does nothing; kind changes neither behaviour.
 */
package app.ui;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import io.reactivex.rxjava3.functions.Function;
import app.upload.ImageUploader;
import app.upload.SelectedPhoto;

public final class UploadCompletionCallback implements OnCompleteListener, Function {
   public final int kind;

   public UploadCompletionCallback(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object apply(Object value) {
      switch (this.kind) {
         default:
            // value must be a SelectedPhoto, or the cast throws ClassCastException.
            return ImageUploader.startUpload((SelectedPhoto)value);
      }
   }

   @Override
   public final void onComplete(Task task) {
   }
}
