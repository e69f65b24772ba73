/*
 * Holds the ConstraintLayout root of view_text_with_count_tips with an AppCompatEditText,
 * tv_content, and an AppCompatTextView, tv_count_tips. inflate builds the tree and passes it to
 * bind, which finds the two children in order and throws, naming the first one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextWithCountTipsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText tvContent;

  @NonNull
  public final AppCompatTextView tvCountTips;

  public TextWithCountTipsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText tvContent, @NonNull AppCompatTextView tvCountTips) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.tvCountTips = tvCountTips;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static TextWithCountTipsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root rather than parent, and that root is what bind
    // casts.
    View root = inflater.inflate(R.layout.view_text_with_count_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextWithCountTipsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.tv_content;
      // tv_content must be an AppCompatEditText; a view of another class with that id fails here
      // with ClassCastException rather than with the missing-view error.
      AppCompatEditText tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_count_tips;
      AppCompatTextView tvCountTips = ViewBindings.findChildViewById(rootView, id);
      if (tvCountTips == null) {
        break missingId;
      }

      return new TextWithCountTipsBinding((ConstraintLayout) rootView, tvContent, tvCountTips);
    }
    // If tv_count_tips is absent, id holds R.id.tv_count_tips, and the exception names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
