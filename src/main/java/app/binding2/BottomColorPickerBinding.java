/*
 * Binds a color picker bottom-sheet layout to typed references: a color wheel, a brightness slide
 * bar and two text views kept as cancelButton and selectButton. inflate creates the layout
 * detached, optionally adds it to the parent, then hands it to bind. bind looks up each required
 * child by id in a fixed order and either builds the binding or throws naming the first id it
 * could not find. The binding only holds view references and keeps no other state.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.CustomBrightnessSlideBar;
import com.skydoves.colorpickerview.ColorPickerView;

public final class BottomColorPickerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final CustomBrightnessSlideBar brightnessSlideBar;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final TextView selectButton;

    @NonNull
    public final ColorPickerView colorPickerView;

    public BottomColorPickerBinding(@NonNull ConstraintLayout rootView,
            @NonNull CustomBrightnessSlideBar customBrightnessSlideBar, @NonNull TextView textView,
            @NonNull TextView textView2, @NonNull ColorPickerView colorPickerView) {
        this.root = rootView;
        this.brightnessSlideBar = customBrightnessSlideBar;
        this.cancelButton = textView;
        this.selectButton = textView2;
        this.colorPickerView = colorPickerView;
    }

    @NonNull
    public static BottomColorPickerBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the last id tried, so when any lookup returns null the nested ifs fall
        // through to the break and the code after the block reports that id; a missing bt_cancel,
        // for example, yields a message ending in the resource name of bt_cancel.
        missingId: {
            id = R.id.brightnessSlideBar;
            CustomBrightnessSlideBar brightnessSlideBar = ViewBindings.findChildViewById(rootView, id);
            if (brightnessSlideBar != null) {
                // The frame must be present for bind to succeed, although the binding keeps no
                // field for it; the same holds for the textView id checked last.
                id = R.id.brightnessSlideBarFrame;
                RelativeLayout brightnessSlideBarFrame = ViewBindings.findChildViewById(rootView, id);
                if (brightnessSlideBarFrame != null) {
                    id = R.id.bt_cancel;
                    TextView btCancel = ViewBindings.findChildViewById(rootView, id);
                    if (btCancel != null) {
                        id = R.id.bt_select;
                        TextView btSelect = ViewBindings.findChildViewById(rootView, id);
                        if (btSelect != null) {
                            id = R.id.colorPickerView;
                            ColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, id);
                            if (colorPickerView != null) {
                                id = R.id.textView;
                                TextView textView = ViewBindings.findChildViewById(rootView, id);
                                if (textView != null) {
                                    // The root is cast only after all six lookups succeed; a root
                                    // that is not a ConstraintLayout then fails with
                                    // ClassCastException.
                                    return new BottomColorPickerBinding((ConstraintLayout) rootView, brightnessSlideBar, btCancel, btSelect, colorPickerView);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BottomColorPickerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still lets a non-null parent supply layout params;
        // adding the view here requires parent to be non-null whenever attachToParent is true.
        View view = inflater.inflate(R.layout.md_bottom_color_picker, parent, false);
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
