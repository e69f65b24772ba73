/*
 * Binds md_adapter_series_pcu_list, a RelativeLayout with an overlay image, a progress bar, name,
 * price and more texts, and a disable overlay view. inflate builds the layout, and bind collects
 * all six views by id into final fields. Any one missing makes bind throw, so a constructed
 * binding has no null view. getRoot returns the RelativeLayout itself.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_adapter_series_pcu_list layout. One product card of a series list.
 */
public final class MdAdapterSeriesPcuListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivOverlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvMore;

  /**
   * disableOverlay is typed as a plain View, so any view type carrying the disable_overlay id
   * satisfies bind.
   */
  @NonNull
  public final View disableOverlay;

  public MdAdapterSeriesPcuListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivOverlay, @NonNull ProgressBar progressBar, @NonNull TextView tvName, @NonNull TextView tvPrice, @NonNull TextView tvMore, @NonNull View disableOverlay) {
    this.rootView = rootView;
    this.ivOverlay = ivOverlay;
    this.progressBar = progressBar;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
    this.tvMore = tvMore;
    this.disableOverlay = disableOverlay;
  }

  @Override
  @NonNull
  public final RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MdAdapterSeriesPcuListBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.md_adapter_series_pcu_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The six lookups run in field order, and the first absent one ends the block. For example, if
   * tv_price and tv_more are both missing, id is tv_price when the break happens, and the message
   * names only that view.
   */
  @NonNull
  public static MdAdapterSeriesPcuListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_overlay;
      ImageView ivOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivOverlay == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.disable_overlay;
      View disableOverlay = ViewBindings.findChildViewById(rootView, id);
      if (disableOverlay == null) {
        break missingId;
      }

      // The root cast assumes the layout's root is a RelativeLayout; any other root type throws a
      // ClassCastException here.
      return new MdAdapterSeriesPcuListBinding((RelativeLayout) rootView, ivOverlay, progressBar, tvName, tvPrice, tvMore, disableOverlay);
    }
    // The resource name of the failing id, not its number, goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
