/*
 * Binds a banner purchase-offer layout with a RelativeLayout root, exposing the banner container
 * and image, a purchase button, the content area and a text view kept as noThanksText. bind looks
 * up seven child ids in order and keeps five; any null lookup leaves id at the failing id and ends
 * in a NullPointerException naming it. inflate creates the view detached, optionally adds it to
 * the parent and then binds it.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class FragmentBlanketPoBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final RelativeLayout bannerLayout;

    @NonNull
    public final AppCompatButton purchaseButton;

    @NonNull
    public final ImageView bannerImage;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final TextView noThanksText;

    /**
     * relativeLayout becomes bannerLayout and relativeLayout2 contentLayout, so swapping these
     * arguments compiles but mixes up the two containers.
     */
    public FragmentBlanketPoBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout relativeLayout, @NonNull AppCompatButton appCompatButton,
            @NonNull ImageView imageView, @NonNull RelativeLayout relativeLayout2, @NonNull TextView textView) {
        this.root = rootView;
        this.bannerLayout = relativeLayout;
        this.purchaseButton = appCompatButton;
        this.bannerImage = imageView;
        this.contentLayout = relativeLayout2;
        this.noThanksText = textView;
    }

    @NonNull
    public static FragmentBlanketPoBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed nested check exit with break instead of returning,
        // reaching the shared throw below.
        missingId: {
            id = R.id.banner_layout;
            RelativeLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
            if (bannerLayout != null) {
                id = R.id.button_purchase;
                AppCompatButton buttonPurchase = ViewBindings.findChildViewById(rootView, id);
                if (buttonPurchase != null) {
                    id = R.id.image_banner;
                    ImageView imageBanner = ViewBindings.findChildViewById(rootView, id);
                    if (imageBanner != null) {
                        // image_banner_fake and layout_ctrls must both exist for bind to return,
                        // though no field keeps either.
                        id = R.id.image_banner_fake;
                        ImageView imageBannerFake = ViewBindings.findChildViewById(rootView, id);
                        if (imageBannerFake != null) {
                            id = R.id.layout_content;
                            RelativeLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
                            if (layoutContent != null) {
                                id = R.id.layout_ctrls;
                                LinearLayout layoutCtrls = ViewBindings.findChildViewById(rootView, id);
                                if (layoutCtrls != null) {
                                    id = R.id.txt_nothanks;
                                    TextView txtNothanks = ViewBindings.findChildViewById(rootView, id);
                                    if (txtNothanks != null) {
                                        // Argument order matches the constructor: banner_layout,
                                        // button_purchase, image_banner, layout_content, then
                                        // txt_nothanks.
                                        return new FragmentBlanketPoBinding((RelativeLayout) rootView, bannerLayout, buttonPurchase, imageBanner, layoutContent, txtNothanks);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Builds the message from the full resource name of the id that failed; with only
        // txt_nothanks missing it names txt_nothanks, the last id tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentBlanketPoBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // A non-null parent supplies layout params even though the view is not attached by
        // inflate; parent must be non-null when attachToParent is true.
        View view = inflater.inflate(R.layout.md_fragment_blanket_po, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }
}
