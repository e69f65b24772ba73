/*
 * Binds the text switch layout, a ConstraintLayout root with a SwitchCompat and a title TextView.
 * inflate builds the tree and hands it to bind. bind resolves the switch by id swi and then the
 * title, throwing a NullPointerException that names the first missing one.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class TextSwitchViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat switcher;

  @NonNull
  public final TextView title;

  public TextSwitchViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat switcher, @NonNull TextView title) {
    this.rootView = rootView;
    this.switcher = switcher;
    this.title = title;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static TextSwitchViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the root only takes parent's layout params. attachToParent true
    // then adds it with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.md_view_text_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextSwitchViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The switch is found under id swi and stored as the field switcher. When it is absent, the
      // message names swi, even if the title is absent too.
      id = R.id.swi;
      SwitchCompat switcher = ViewBindings.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      id = com.facebook.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root and throws ClassCastException for any other type,
      // only once both lookups succeed.
      return new TextSwitchViewBinding((ConstraintLayout) rootView, switcher, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
