/*
 * Binds the md_fragment_series_pcu_detail layout, exposing fourteen child views plus the
 * ScrollView root as final fields. inflate builds the tree unattached, optionally adds it to
 * parent, then hands the root to bind. bind looks up each child in a fixed sequence inside the
 * labeled block missingId and leaves the block at the first null. A child absent from the layout
 * therefore stops binding with a NullPointerException naming that child, and no partly filled
 * object is returned.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.views.BannerView;
import com.zalrolix.views.CirclePager2Indicator;
import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_fragment_series_pcu_detail layout: sample pager, texts, option
 * categories and the collapsible info panel, inside one scroll view.
 */
public final class SeriesPcuDetailBinding implements ViewBinding {
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final BannerView liveBanner;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ImageView selectedPhoto;

  @NonNull
  public final CirclePager2Indicator pageIndicator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final LinearLayout optionsContainer;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final WebView descriptionWebView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final Button nextButton;

  /**
   * Arguments are positional and several share a type, such as the four TextViews and the two
   * Buttons. A reordered argument list would swap those views without any compile error, so it
   * must match the order bind passes them in.
   */
  public SeriesPcuDetailBinding(@NonNull ScrollView scrollView,
      @NonNull BannerView liveBanner,
      @NonNull ViewPager2 viewPager,
      @NonNull ImageView selectedPhoto,
      @NonNull CirclePager2Indicator pageIndicator,
      @NonNull TextView titleText,
      @NonNull TextView descriptionText,
      @NonNull TextView priceText,
      @NonNull LinearLayout optionsContainer,
      @NonNull ImageView ivArrow,
      @NonNull LinearLayout infoLayout,
      @NonNull TextView infoText,
      @NonNull WebView descriptionWebView,
      @NonNull Button addButton,
      @NonNull Button nextButton) {
    this.scrollView = scrollView;
    this.liveBanner = liveBanner;
    this.viewPager = viewPager;
    this.selectedPhoto = selectedPhoto;
    this.pageIndicator = pageIndicator;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.priceText = priceText;
    this.optionsContainer = optionsContainer;
    this.ivArrow = ivArrow;
    this.infoLayout = infoLayout;
    this.infoText = infoText;
    this.descriptionWebView = descriptionWebView;
    this.addButton = addButton;
    this.nextButton = nextButton;
  }

  /**
   * Narrows the return type to ScrollView, so callers get the typed root without casting.
   */
  @Override
  @NonNull
  public final ScrollView getRoot() {
    return scrollView;
  }

  @NonNull
  public static SeriesPcuDetailBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from parent
    // while still returning the inflated root. Passing true would return parent itself, which bind
    // would then try to cast to ScrollView.
    View root = inflater.inflate(R.layout.md_fragment_series_pcu_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesPcuDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block; only a full pass reaches the return inside it.
    missingId: {
      id = R.id.live_banner;
      // findChildViewById returns null when the id is absent. Its type is inferred from the
      // variable, so a view of another class under this id fails with ClassCastException here
      // rather than returning null.
      BannerView liveBanner = ViewBindings.findChildViewById(rootView, id);
      if (liveBanner == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.selected_photo;
      ImageView selectedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (selectedPhoto == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      CirclePager2Indicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.options_container;
      LinearLayout optionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainer == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // The order of these lookups decides which id is reported: if both info_text and next_button
      // are missing, only info_text appears in the message.
      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.description_web_view;
      WebView descriptionWebView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionWebView == null) {
        break missingId;
      }

      id = R.id.add_button;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // rootView is cast to ScrollView without a check, so bind accepts only a root whose class is
      // ScrollView or a subclass.
      return new SeriesPcuDetailBinding((ScrollView) rootView, liveBanner, viewPager, selectedPhoto, pageIndicator, titleText, descriptionText, priceText, optionsContainer, ivArrow, infoLayout, infoText, descriptionWebView, addButton, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
