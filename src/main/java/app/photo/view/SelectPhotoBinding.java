/*
 * Binds the photo selection screen, whose root is a custom SelectPhotoRootView, to typed fields.
 * inflate builds the tree from the selectphoto layout and calls bind. bind checks a long list of
 * child ids in a fixed order and throws NullPointerException with the resource name of the first
 * absent one. Only once every check passes does it build the holder. The root fills two fields,
 * rootView and selectPhotoRoot, which therefore refer to one object.
 */
package app.photo.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoRootView;
import com.zalrolix.fplib.workflow.selectphoto.common.GridLayoutCustomRecyclerView;
import com.zalrolix.fpuk.R;

/**
 * View binding for <code>fplib_fragment_selectphoto.xml</code>.
 */
public final class SelectPhotoBinding implements ViewBinding {
    /**
     * Typed as SelectPhotoRootView rather than a plain layout, so getRoot hands back the custom
     * view. bind fails with ClassCastException if the layout's root is any other class.
     */
    @NonNull
    public final SelectPhotoRootView rootView;

    /**
     * A FrameLayout, not a Button, even though it is filled from id btn_close_premade.
     */
    @NonNull
    public final FrameLayout btnClosePremade;

    @NonNull
    public final RelativeLayout emptyPhotoView;

    @NonNull
    public final TextView emptyPhotoViewTxtInfo;

    @NonNull
    public final TextView emptyPhotoViewTxtTitle;

    @NonNull
    public final ImageView fullScreenView;

    @NonNull
    public final FrameLayout layoutBanner;

    @NonNull
    public final FrameLayout layoutBannerPremade;

    @NonNull
    public final RelativeLayout layoutPremadeSeeMyBooks;

    /**
     * Found by searching below the screen's root for id photos_select_all, the same id
     * SelectPhotoBottomBarBinding binds in its own bar.
     */
    @NonNull
    public final Button photosSelectAll;

    @NonNull
    public final ProgressBar progressIndicator;

    /**
     * Found under id recycleview, so the field spells the name differently from the id.
     */
    @NonNull
    public final GridLayoutCustomRecyclerView recycleView;

    /**
     * Held here as a bare RelativeLayout, not wrapped in SelectPhotoBottomBarBinding as
     * GalleryBinding does with a view of the same id.
     */
    @NonNull
    public final RelativeLayout selectPhotoBottomBar;

    /**
     * Same object as rootView; bind fills both from one cast of the root.
     */
    @NonNull
    public final SelectPhotoRootView selectPhotoRoot;

    @NonNull
    public final TextView takePhoto;

    @NonNull
    public final AppCompatTextView txtPremadeTip2;

    /**
     * Comes from the child with id web; the field name adds the View suffix.
     */
    @NonNull
    public final WebView webView;

    /**
     * Takes seventeen views in a fixed order that must match the call at the end of bind. Two of
     * them, rootView and selectPhotoRoot, are passed the same object there. No argument is
     * checked.
     */
    public SelectPhotoBinding(@NonNull SelectPhotoRootView rootView,
            @NonNull FrameLayout btnClosePremade, @NonNull RelativeLayout emptyPhotoView,
            @NonNull TextView emptyPhotoViewTxtInfo, @NonNull TextView emptyPhotoViewTxtTitle,
            @NonNull ImageView fullScreenView, @NonNull FrameLayout layoutBanner,
            @NonNull FrameLayout layoutBannerPremade, @NonNull RelativeLayout layoutPremadeSeeMyBooks,
            @NonNull Button photosSelectAll, @NonNull ProgressBar progressIndicator,
            @NonNull GridLayoutCustomRecyclerView recycleView,
            @NonNull RelativeLayout selectPhotoBottomBar,
            @NonNull SelectPhotoRootView selectPhotoRoot, @NonNull TextView takePhoto,
            @NonNull AppCompatTextView txtPremadeTip2, @NonNull WebView webView) {
        this.rootView = rootView;
        this.btnClosePremade = btnClosePremade;
        this.emptyPhotoView = emptyPhotoView;
        this.emptyPhotoViewTxtInfo = emptyPhotoViewTxtInfo;
        this.emptyPhotoViewTxtTitle = emptyPhotoViewTxtTitle;
        this.fullScreenView = fullScreenView;
        this.layoutBanner = layoutBanner;
        this.layoutBannerPremade = layoutBannerPremade;
        this.layoutPremadeSeeMyBooks = layoutPremadeSeeMyBooks;
        this.photosSelectAll = photosSelectAll;
        this.progressIndicator = progressIndicator;
        this.recycleView = recycleView;
        this.selectPhotoBottomBar = selectPhotoBottomBar;
        this.selectPhotoRoot = selectPhotoRoot;
        this.takePhoto = takePhoto;
        this.txtPremadeTip2 = txtPremadeTip2;
        this.webView = webView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false, so parent, if given, only supplies layout parameters. The
     * root is then added by hand when attachToParent is true, which needs a non-null parent. Any
     * missing child makes this call throw from bind.
     */
    @NonNull
    public static SelectPhotoBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fplib_fragment_selectphoto, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose descendants carry the expected ids. It neither inflates nor attaches
     * anything, so it also works on a tree built elsewhere.
     */
    @NonNull
    public static SelectPhotoBinding bind(@NonNull View rootView) {
        // Leaves the block as soon as a required view is missing; id then names that view.
        int id;
        missingId: {
            // The first id checked. If several ids are absent, the exception names whichever comes
            // earliest in this sequence; for example, LinearLayout_seperator_line is reported
            // ahead of web.
            id = R.id.LinearLayout_seperator_line;
            LinearLayout linearLayoutSeperatorLine = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutSeperatorLine == null) {
                break missingId;
            }

            id = R.id.btn_close_premade;
            FrameLayout btnClosePremade = ViewBindings.findChildViewById(rootView, id);
            if (btnClosePremade == null) {
                break missingId;
            }

            id = R.id.btn_login_google_photo;
            FrameLayout btnLoginGooglePhoto = ViewBindings.findChildViewById(rootView, id);
            if (btnLoginGooglePhoto == null) {
                break missingId;
            }

            id = R.id.emptyPhotoView;
            RelativeLayout emptyPhotoView = ViewBindings.findChildViewById(rootView, id);
            if (emptyPhotoView == null) {
                break missingId;
            }

            id = R.id.emptyPhotoViewTxtInfo;
            TextView emptyPhotoViewTxtInfo = ViewBindings.findChildViewById(rootView, id);
            if (emptyPhotoViewTxtInfo == null) {
                break missingId;
            }

            id = R.id.emptyPhotoViewTxtTitle;
            TextView emptyPhotoViewTxtTitle = ViewBindings.findChildViewById(rootView, id);
            if (emptyPhotoViewTxtTitle == null) {
                break missingId;
            }

            id = R.id.full_screen_view;
            ImageView fullScreenView = ViewBindings.findChildViewById(rootView, id);
            if (fullScreenView == null) {
                break missingId;
            }

            id = R.id.google_connect_layout;
            LinearLayout googleConnectLayout = ViewBindings.findChildViewById(rootView, id);
            if (googleConnectLayout == null) {
                break missingId;
            }

            id = R.id.google_photo_container;
            ScrollView googlePhotoContainer = ViewBindings.findChildViewById(rootView, id);
            if (googlePhotoContainer == null) {
                break missingId;
            }

            id = R.id.layout_banner;
            FrameLayout layoutBanner = ViewBindings.findChildViewById(rootView, id);
            if (layoutBanner == null) {
                break missingId;
            }

            id = R.id.layout_banner_premade;
            FrameLayout layoutBannerPremade = ViewBindings.findChildViewById(rootView, id);
            if (layoutBannerPremade == null) {
                break missingId;
            }

            id = R.id.layout_banner_social;
            FrameLayout layoutBannerSocial = ViewBindings.findChildViewById(rootView, id);
            if (layoutBannerSocial == null) {
                break missingId;
            }

            id = R.id.layout_premade_seemybooks;
            RelativeLayout layoutPremadeSeeMyBooks = ViewBindings.findChildViewById(rootView, id);
            if (layoutPremadeSeeMyBooks == null) {
                break missingId;
            }

            id = R.id.photos_select_all;
            Button photosSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (photosSelectAll == null) {
                break missingId;
            }

            id = R.id.progressIndicator;
            ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            // The type is checked at this assignment: findChildViewById returns the generic view
            // type, so a view of the wrong class throws ClassCastException instead of breaking out
            // of the block.
            id = R.id.recycleview;
            GridLayoutCustomRecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
            if (recycleView == null) {
                break missingId;
            }

            id = R.id.search_category_edit;
            EditText searchCategoryEdit = ViewBindings.findChildViewById(rootView, id);
            if (searchCategoryEdit == null) {
                break missingId;
            }

            id = R.id.search_category_list;
            RecyclerView searchCategoryList = ViewBindings.findChildViewById(rootView, id);
            if (searchCategoryList == null) {
                break missingId;
            }

            id = R.id.select_photo_bottom_bar;
            RelativeLayout selectPhotoBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (selectPhotoBottomBar == null) {
                break missingId;
            }

            // No lookup for this field: the root itself is cast, so it can never be null. A root
            // of another class throws ClassCastException rather than the missing-view exception.
            SelectPhotoRootView selectPhotoRoot = (SelectPhotoRootView) rootView;

            id = R.id.take_photo;
            TextView takePhoto = ViewBindings.findChildViewById(rootView, id);
            if (takePhoto == null) {
                break missingId;
            }

            id = R.id.tv_hint;
            TextView tvHint = ViewBindings.findChildViewById(rootView, id);
            if (tvHint == null) {
                break missingId;
            }

            id = R.id.txt_premade_seemybooks;
            TextView txtPremadeSeemybooks = ViewBindings.findChildViewById(rootView, id);
            if (txtPremadeSeemybooks == null) {
                break missingId;
            }

            id = R.id.txt_premade_tip1;
            AppCompatTextView txtPremadeTip1 = ViewBindings.findChildViewById(rootView, id);
            if (txtPremadeTip1 == null) {
                break missingId;
            }

            id = R.id.txt_premade_tip2;
            AppCompatTextView txtPremadeTip2 = ViewBindings.findChildViewById(rootView, id);
            if (txtPremadeTip2 == null) {
                break missingId;
            }

            id = R.id.web;
            WebView web = ViewBindings.findChildViewById(rootView, id);
            if (web == null) {
                break missingId;
            }

            // Reached only after every check passed. Argument order here must track the
            // constructor's parameter order exactly, since neighbours such as
            // emptyPhotoViewTxtInfo and emptyPhotoViewTxtTitle share a type and a swap would still
            // compile.
            return new SelectPhotoBinding((SelectPhotoRootView) rootView, btnClosePremade, emptyPhotoView, emptyPhotoViewTxtInfo, emptyPhotoViewTxtTitle, fullScreenView, layoutBanner, layoutBannerPremade, layoutPremadeSeeMyBooks, photosSelectAll, progressIndicator, recycleView, selectPhotoBottomBar, selectPhotoRoot, takePhoto, txtPremadeTip2, web);
        }
        // Turns the failing id into its resource name, in package, type and entry form, for the
        // message. getResourceName throws Resources.NotFoundException if the id is unknown to
        // these resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
