/*
 * Binds md_adapter_series_pcu_list_banner: a FrameLayout root with a single BannerView. inflate
 * builds the layout, and bind looks up the banner by id, returning the binding or throwing when
 * the banner is absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.BannerView;

/**
 * Holds the views of the md_adapter_series_pcu_list_banner layout. The banner row of the series lists.
 */
public final class MdAdapterSeriesPcuListBannerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final BannerView banner;

  public MdAdapterSeriesPcuListBannerBinding(@NonNull FrameLayout rootLayout, @NonNull BannerView banner) {
    this.rootLayout = rootLayout;
    this.banner = banner;
  }

  @Override
  @NonNull
  public final FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MdAdapterSeriesPcuListBannerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach set to false gives the root layout parameters derived from
    // parent without attaching it.
    View root = inflater.inflate(R.layout.md_adapter_series_pcu_list_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With just one lookup, the labeled block either returns the binding or breaks with id set to
   * banner, so the exception always names banner.
   */
  @NonNull
  public static MdAdapterSeriesPcuListBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.banner;
      BannerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      return new MdAdapterSeriesPcuListBannerBinding((FrameLayout) rootView, banner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
