/*
 * Inflates and binds the gallery preview layout, exposing a selection button, a selected-state
 * image, a bottom bar and a RecyclerView. inflate creates the view tree and passes it to bind.
 * bind resolves the four children in declaration order and either returns a binding with all of
 * them set or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GalleryPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnSelected;

  @NonNull
  public final ImageView imgSelected;

  @NonNull
  public final ConstraintLayout previewBottomBar;

  @NonNull
  public final RecyclerView recyclerview;

  public GalleryPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSelected,
      @NonNull ImageView imgSelected, @NonNull ConstraintLayout previewBottomBar,
      @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.btnSelected = btnSelected;
    this.imgSelected = imgSelected;
    this.previewBottomBar = previewBottomBar;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. When attachToParent is true it is then added to
    // parent, which must not be null in that case.
    View root = inflater.inflate(R.layout.g_fragment_gallery_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryPreviewBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_selected;
      Button btnSelected = ViewBindings.findChildViewById(rootView, id);
      if (btnSelected == null) {
        break missingId;
      }

      id = R.id.img_selected;
      ImageView imgSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected == null) {
        break missingId;
      }

      // The bottom bar is itself a ConstraintLayout and is searched for below the root, not
      // matched against the root itself.
      id = R.id.preview_bottom_bar;
      ConstraintLayout previewBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (previewBottomBar == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The root is cast only once every child is found. For example, if btn_selected is present
      // but img_selected is not, the throw below names img_selected and no cast is attempted.
      return new GalleryPreviewBinding((ConstraintLayout) rootView, btnSelected, imgSelected,
          previewBottomBar, recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
