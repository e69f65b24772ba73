/*
 * Holds typed references to the views of the view_change_layout_preview layout. inflate builds the
 * tree from that layout, optionally adds it to a parent, and hands it to bind. bind looks up four
 * required children by id in a fixed order and builds the holder only if all four are found;
 * otherwise it throws, naming the first missing id.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.changelayout.NoInterceptRecyclerView;
import com.zalrolix.views.pageindicator.GiftPagerIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChangeLayoutPreviewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView addMorePhotoNotice;

  @NonNull
  public final GiftPagerIndicator indicatorThumbnail;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final NoInterceptRecyclerView rvPager;

  public ChangeLayoutPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView addMorePhotoNotice,
      @NonNull GiftPagerIndicator indicatorThumbnail, @NonNull FrameLayout previewContainer,
      @NonNull NoInterceptRecyclerView rvPager) {
    this.rootView = rootView;
    this.addMorePhotoNotice = addMorePhotoNotice;
    this.indicatorThumbnail = indicatorThumbnail;
    this.previewContainer = previewContainer;
    this.rvPager = rvPager;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeLayoutPreviewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root, which
    // bind needs, while parent still supplies its layout params. Attaching is done by hand below,
    // so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_change_layout_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeLayoutPreviewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this block, and the block's only other exit is the return, so
    // the lines after it run only when a view is missing.
    missingId: {
      id = R.id.add_more_photo_notice;
      AppCompatTextView addMorePhotoNotice = ViewBindings.findChildViewById(rootView, id);
      if (addMorePhotoNotice == null) {
        break missingId;
      }

      // A root of another ViewGroup type that still has add_more_photo_notice fails this cast with
      // ClassCastException before the remaining lookups run.
      RelativeLayout view = (RelativeLayout) rootView;

      id = R.id.indicator_thumbnail;
      GiftPagerIndicator indicatorThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (indicatorThumbnail == null) {
        break missingId;
      }

      id = R.id.preview_container;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.rv_pager;
      NoInterceptRecyclerView rvPager = ViewBindings.findChildViewById(rootView, id);
      if (rvPager == null) {
        break missingId;
      }

      return new ChangeLayoutPreviewBinding((RelativeLayout) rootView, addMorePhotoNotice,
          indicatorThumbnail, previewContainer, rvPager);
    }
    // If only rv_pager is absent, id still holds R.id.rv_pager here, and the message carries its
    // full package:id/rv_pager resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
