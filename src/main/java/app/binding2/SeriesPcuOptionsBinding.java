/*
 * Binds the series options layout: a ConstraintLayout root with a LinearLayout child container, a
 * RecyclerView, and two AppCompatTextView fields for a personalization key and value. inflate
 * builds the tree and passes it to bind. bind looks up each of the four children in order and
 * builds the binding only if all are present. Otherwise it throws a NullPointerException naming
 * the first id that failed.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SeriesPcuOptionsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout childContainer;

  @NonNull
  public final RecyclerView itemsRecycler;

  @NonNull
  public final AppCompatTextView personalizationKey;

  @NonNull
  public final AppCompatTextView personalizationValue;

  public SeriesPcuOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout childContainer, @NonNull RecyclerView itemsRecycler,
      @NonNull AppCompatTextView personalizationKey,
      @NonNull AppCompatTextView personalizationValue) {
    this.rootView = rootView;
    this.childContainer = childContainer;
    this.itemsRecycler = itemsRecycler;
    this.personalizationKey = personalizationKey;
    this.personalizationValue = personalizationValue;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesPcuOptionsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching gives the root layout params from parent. The later addView
    // runs only for attachToParent true and needs a non-null parent.
    View root = inflater.inflate(R.layout.md_view_series_pcu_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesPcuOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Ids are checked in the order container, recycler, key, value. For example, with only the
      // value view missing, id ends as tv_personalization_value and the message names it.
      id = R.id.child_Container;
      LinearLayout childContainer = ViewBindings.findChildViewById(rootView, id);
      if (childContainer == null) {
        break missingId;
      }

      id = R.id.rv_items;
      // findChildViewById searches below each direct child of the root, not the root itself. It
      // returns null when the root is not a ViewGroup, so such a root already fails at the
      // container lookup.
      RecyclerView itemsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecycler == null) {
        break missingId;
      }

      id = R.id.tv_personalization_key;
      AppCompatTextView personalizationKey = ViewBindings.findChildViewById(rootView, id);
      if (personalizationKey == null) {
        break missingId;
      }

      id = R.id.tv_personalization_value;
      AppCompatTextView personalizationValue = ViewBindings.findChildViewById(rootView, id);
      if (personalizationValue == null) {
        break missingId;
      }

      // The cast expects a ConstraintLayout root and throws ClassCastException for any other type,
      // after all four lookups have passed.
      return new SeriesPcuOptionsBinding((ConstraintLayout) rootView, childContainer, itemsRecycler,
          personalizationKey, personalizationValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
