/*
 * Binds the md_view_text_with_error_tips layout, giving typed access to the title, the
 * AppCompatEditText tvContent and the errorTips text under a LinearLayout root. Callers go through
 * inflate or bind. bind checks the three children in order and raises a NullPointerException
 * naming the first one absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_view_text_with_error_tips layout: a title, the text field and the
 * error tip under it.
 */
public final class TextWithErrorTipsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView title;

  /**
   * Typed as AppCompatEditText, so the tv_content view must be of that class or a subclass;
   * otherwise bind fails with ClassCastException at its lookup.
   */
  @NonNull
  public final AppCompatEditText tvContent;

  @NonNull
  public final TextView errorTips;

  public TextWithErrorTipsBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull AppCompatEditText tvContent, @NonNull TextView errorTips) {
    this.rootView = rootView;
    this.title = title;
    this.tvContent = tvContent;
    this.errorTips = errorTips;
  }

  @Override
  @NonNull
  public final LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextWithErrorTipsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself, which bind then casts to LinearLayout.
    View root = inflater.inflate(R.layout.md_view_text_with_error_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextWithErrorTipsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_content;
      AppCompatEditText tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.error_tips;
      TextView errorTips = ViewBindings.findChildViewById(rootView, id);
      if (errorTips == null) {
        break missingId;
      }

      return new TextWithErrorTipsBinding((LinearLayout) rootView, title, tvContent, errorTips);
    }
    // For example, with title present and tv_content absent, id still holds R.id.tv_content here,
    // so that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
