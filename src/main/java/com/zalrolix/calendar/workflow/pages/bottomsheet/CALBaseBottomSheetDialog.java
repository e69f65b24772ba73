/*
 * Base bottom sheet that supplies a shared shell: a title, cancel and next actions, and a content
 * slot filled by the subclass. onCreate applies the sheet theme. onCreateView inflates the shell,
 * wires cancel to dismiss and next to dismiss followed by launchPhotoPicker, then asks the
 * subclass for its title and content view. onStart opens the sheet fully. Subclasses read their
 * arguments in their own onCreate, which runs before onCreateView calls getTitle and
 * createContentView.
 */
package com.zalrolix.calendar.workflow.pages.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrolix.fpuk.R;

public abstract class CALBaseBottomSheetDialog extends BottomSheetDialogFragment {

    public View rootView;
    public TextView cancelView;
    public TextView nextView;
    public TextView titleView;

    public abstract String getTitle();
    public abstract View createContentView();
    public abstract void launchPhotoPicker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called in onCreate, before the dialog is built, for the theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cal_layout_bottom_sheet_add_pages, container, false);
        cancelView = rootView.findViewById(R.id.TextView_cancel);
        nextView = rootView.findViewById(R.id.TextView_next);
        titleView = rootView.findViewById(R.id.TextView_title);

        TextView descriptionView = rootView.findViewById(R.id.TextView_description);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                launchPhotoPicker();
            }
        });
        titleView.setText(getTitle());

        ViewGroup contentView = rootView.findViewById(R.id.LinearLayout_content);
        contentView.addView(createContentView());
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The shell's parent is the sheet container that carries the BottomSheetBehavior; setting
        // it to expanded shows the whole sheet at once instead of a collapsed peek.
        View parent = (View) rootView.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
