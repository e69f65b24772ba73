package app.callbacks;

import android.util.Size;
import android.view.View;

import androidx.camera.core.q_2;
import androidx.camera.view.PreviewView;

import app.callback.PartnerImpressionCallback;
import app.ui.PageEventListener;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockGalleryProvider;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment.JournalFragmentListener;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.views.ImageTouchView;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Shared holder for several callbacks. Each method casts the stored objects to its own types, so
 * an instance must match the one callback it is registered for.
 */
public final class RelayCallback implements q_2.e, Continuation, Consumer, ImageTouchView.OnImageClickListener {
    public final Object first;
    public final Object second;
    public final Object third;

    public RelayCallback(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // androidx.camera.core.q_2.e
    public final void a(q_2.d_2 transformationInfo) {
        PreviewView.a surfaceProvider = (PreviewView.a) this.first;
        PageEventListener pageEventListener = (PageEventListener) this.second;
        q_2 surfaceRequest = (q_2) this.third;
        surfaceProvider.getClass();
        PartnerImpressionCallback.d("PreviewView", "Preview transformation info updated. " + transformationInfo);
        Integer numB = pageEventListener.getCameraInfo().getLensFacing();
        boolean z = true;
        // A null lens facing is treated the same as 0. Only a non-null value other than 0 clears
        // the flag.
        if (numB == null) {
            PartnerImpressionCallback.w("PreviewView", "The lens facing is null, probably an external.");
        } else if (numB.intValue() != 0) {
            z = false;
        }
        androidx.camera.view.b_2 previewTransform = surfaceProvider.this$0.f;
        Size size = surfaceRequest.b;
        previewTransform.getClass();
        PartnerImpressionCallback.d("PreviewTransform", "Transformation info set: " + transformationInfo + " " + size + " " + z);
        // All transform fields are assigned before b() and a() are called below.
        previewTransform.b = transformationInfo.a();
        previewTransform.c = transformationInfo.b();
        previewTransform.d = transformationInfo.c();
        previewTransform.a = size;
        previewTransform.e = z;
        // When c() is -1, g is set true whatever the preview controller is.
        if (transformationInfo.c() == -1) {
            surfaceProvider.this$0.g = true;
        } else {
            PreviewView previewView = surfaceProvider.this$0;
            androidx.camera.view.c_2 previewController = previewView.d;
            // Otherwise g is true only for that controller type, and false for a null or any other
            // controller.
            if (previewController != null && (previewController instanceof androidx.camera.view.d_2)) {
                surfaceProvider.this$0.g = true;
            } else {
                previewView.g = false;
            }
        }
        surfaceProvider.this$0.b();
        surfaceProvider.this$0.a();
    }

    @Override
    public final void onClick(View view) {
        JournalFragmentListener journalFragmentListener = (JournalFragmentListener) this.first;
        JournalView journalView = (JournalView) this.third;
        // second is not used. The picker gets an empty string for this argument.
        journalFragmentListener.journalFragment.showPhotoPickerForLayout(journalFragmentListener.journalFragment.getActivity(), journalFragmentListener.journalFragment.getPickerMode(), journalView, journalFragmentListener.journalFragment.templateId, "", journalFragmentListener.journalFragment.viewListener);
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        // The incoming result is passed on untyped, together with the stored provider, album and
        // string.
        ShutterStockGalleryProvider.handleSearchPage((ShutterStockGalleryProvider) this.first, (Album) this.second, (String) this.third, obj);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // Passes both stored tasks and the completed one to the static handler.
        return FirebaseRemoteConfig.c((FirebaseRemoteConfig) this.first, (Task) this.second, (Task) this.third, task);
    }
}
