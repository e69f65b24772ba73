/*
 * Wraps the designer_welcome_page view tree, a ConstraintLayout root, with typed fields for its
 * banner, purchase button, background image and decline text. inflate builds the tree from the
 * layout and passes it to bind, which checks the required children in a fixed order and throws on
 * the first absent one.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.BannerView;

/**
 * A view binding class for the layout: layout/designer_welcome_page.
 */
public final class DesignerWelcomePageBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final BannerView banner;

	@NonNull
	public final AppCompatButton buttonPurchase;

	@NonNull
	public final ImageView guideBg;

	@NonNull
	public final TextView nothanksText;

	public DesignerWelcomePageBinding(@NonNull ConstraintLayout rootView,
			@NonNull BannerView banner, @NonNull AppCompatButton buttonPurchase,
			@NonNull ImageView guideBg, @NonNull TextView nothanksText) {
		this.rootView = rootView;
		this.banner = banner;
		this.buttonPurchase = buttonPurchase;
		this.guideBg = guideBg;
		this.nothanksText = nothanksText;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static DesignerWelcomePageBinding inflate(@NonNull LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflating with the flag false and adding afterwards means the root is attached at most
		// once; a null parent with attachToParent true fails at addView.
		View root = inflater.inflate(R.layout.designer_welcome_page, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
		return bind(root);
	}

	@NonNull
	public static DesignerWelcomePageBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.banner;
			BannerView banner = ViewBindings.findChildViewById(rootView, id);
			if (banner == null) {
				break missingId;
			}

			id = R.id.button_purchase;
			AppCompatButton buttonPurchase = ViewBindings.findChildViewById(rootView, id);
			if (buttonPurchase == null) {
				break missingId;
			}

			id = R.id.guide_bg;
			ImageView guideBg = ViewBindings.findChildViewById(rootView, id);
			if (guideBg == null) {
				break missingId;
			}

			// layout_ctrls is checked for presence like the others, so a layout without it makes
			// bind throw, yet the binding keeps no field for it.
			id = R.id.layout_ctrls;
			LinearLayout layoutCtrls = ViewBindings.findChildViewById(rootView, id);
			if (layoutCtrls == null) {
				break missingId;
			}

			id = R.id.txt_nothanks;
			TextView txtNothanks = ViewBindings.findChildViewById(rootView, id);
			if (txtNothanks == null) {
				break missingId;
			}

			// txt_nothanks becomes the nothanksText field; the cast requires the root to be a
			// ConstraintLayout, otherwise a ClassCastException follows.
			return new DesignerWelcomePageBinding((ConstraintLayout) rootView, banner, buttonPurchase, guideBg, txtNothanks);
		}
		// getResourceName turns the numeric ID into its package:type/entry name for the message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
