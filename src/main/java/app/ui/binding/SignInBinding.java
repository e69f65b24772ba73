/*
 * Inflates and binds the sign-in fragment layout, exposing a source image, a sign-in button text,
 * a heading and a description. bind looks up five children in order and passes the loading one to
 * LoadingViewBinding, so it must be a ConstraintLayout; the other four are kept with the root. A
 * missing child throws a NullPointerException with its resource name, and a wrong root type throws
 * ClassCastException at construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SignInBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgSource;

  @NonNull
  public final AppCompatTextView tvButtonSignIn;

  @NonNull
  public final AppCompatTextView tvSignIn;

  @NonNull
  public final AppCompatTextView tvSignInDescription;

  public SignInBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imgSource,
      @NonNull AppCompatTextView tvButtonSignIn, @NonNull AppCompatTextView tvSignIn,
      @NonNull AppCompatTextView tvSignInDescription) {
    this.rootView = rootView;
    this.imgSource = imgSource;
    this.tvButtonSignIn = tvButtonSignIn;
    this.tvSignIn = tvSignIn;
    this.tvSignInDescription = tvSignInDescription;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the fragment root. The manual add below runs only
    // when attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.g_fragment_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.img_source;
      AppCompatImageView imgSource = ViewBindings.findChildViewById(rootView, id);
      if (imgSource == null) {
        break missingId;
      }

      // The field tvButtonSignIn is filled from the id tv_button_signin, so the field and id
      // spellings differ.
      id = R.id.tv_button_signin;
      AppCompatTextView tvButtonSignIn = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonSignIn == null) {
        break missingId;
      }

      id = R.id.tv_signin;
      AppCompatTextView tvSignIn = ViewBindings.findChildViewById(rootView, id);
      if (tvSignIn == null) {
        break missingId;
      }

      id = R.id.tv_signin_description;
      AppCompatTextView tvSignInDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInDescription == null) {
        break missingId;
      }

      // The loading child is checked last, after the four stored views, so it is reported only
      // when all of those exist.
      id = R.id.v_loading;
      View vLoading = ViewBindings.findChildViewById(rootView, id);
      if (vLoading == null) {
        break missingId;
      }
      // The returned binding is dropped. The call only enforces that the loading view is a
      // ConstraintLayout.
      LoadingViewBinding.bind(vLoading);

      return new SignInBinding((ConstraintLayout) rootView, imgSource, tvButtonSignIn, tvSignIn,
          tvSignInDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
