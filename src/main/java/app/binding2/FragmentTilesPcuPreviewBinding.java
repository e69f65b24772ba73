/*
 * Binds md_fragment_tiles_pcu_preview, whose root is a LinearLayout. inflate makes the layout,
 * bind collects six views by id into final fields, and getRoot returns the LinearLayout. A view
 * missing from the layout makes bind throw, so the fields are never null once constructed.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of md_fragment_tiles_pcu_preview, the tiles preview page of the designer.
 */
public final class FragmentTilesPcuPreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout bannerLayout;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button purchaseButton;

  public FragmentTilesPcuPreviewBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout bannerLayout,
      @NonNull ImageView bannerImage, @NonNull TextView titleText, @NonNull FrameLayout contentLayout,
      @NonNull RecyclerView recyclerView, @NonNull Button purchaseButton) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.bannerImage = bannerImage;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.purchaseButton = purchaseButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTilesPcuPreviewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.md_fragment_tiles_pcu_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTilesPcuPreviewBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it names the view that failed. With
    // banner_layout and image_banner found but title_text missing, the exception message gives
    // title_text's full resource name.
    int id;
    missingId: {
      // Lookups run in the order banner_layout, image_banner, title_text, layout_content,
      // recycler_view, button_purchase. Only the first missing one is reported, even if several
      // are absent.
      id = R.id.banner_layout;
      RelativeLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.image_banner;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.layout_content;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.button_purchase;
      Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      return new FragmentTilesPcuPreviewBinding((LinearLayout) rootView, bannerLayout, bannerImage, titleText,
          contentLayout, recyclerView, purchaseButton);
    }
    // getResourceName gives the package:type/name form, so the message shows the id's name rather
    // than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
