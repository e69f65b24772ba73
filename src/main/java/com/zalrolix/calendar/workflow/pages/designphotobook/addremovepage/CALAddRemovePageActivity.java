/*
 * Hosts CALArrangePageFragment to add or delete photobook pages, choosing the mode and the
 * starting list position from the "mode" and "startindex" intent extras. The title and the
 * analytics screen name both follow the mode, with 1 meaning add and any other value delete. On
 * back press, if hasChanges is true and the fragment is attached, a save / don't save dialog is
 * shown instead of leaving; hasChanges is never set to true in this class, so outside code must
 * set it.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.AnalyticsTracker;
import app.ui.FragmentTransactions;
import app.log.Logger;
import app.resources.CurrencyFormatter;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageFragment;
import com.zalrolix.fpuk.R;

import calendar.addpage.listeners.CancelAddRemovePageListener;
import calendar.addpage.listeners.ConfirmAddRemovePageListener;

public class CALAddRemovePageActivity extends CALActivity {
    /**
     * Default used when there is no intent extra; onCreate overwrites it with the "mode" extra,
     * which also defaults to 1.
     */
    public int mode = 1; // 1 - add photo page, otherwise delete photo page
    public int startIndex = 0;
    public boolean hasChanges = false;;

    public CALArrangePageFragment arrangeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_wd_activity_arrangepage);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);
        // When the extra is absent this becomes -1, not the field's initial 0, and that value is
        // passed on to the fragment as restorePosition.
        startIndex = intent.getIntExtra("startindex", -1);

        if(mode == 1){
            setTitle(CurrencyFormatter.getString(R.string.cal_TXT_MENU_ADDPAGE));
        }else {
            setTitle(CurrencyFormatter.getString(R.string.cal_TXT_MENU_DELETEPAGE));
        }

        // Mode and start index are set before the transaction adds the fragment, so they are in
        // place when it is created. After a re-creation the restored fragment is kept instead.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The container is only searched after a re-creation; the cast assumes that whatever sits
        // in R.id.container is a CALArrangePageFragment.
        CALArrangePageFragment restoredFragment = savedInstanceState == null ? null
                : (CALArrangePageFragment) fragmentManager.findFragmentById(R.id.container);
        arrangeFragment = restoredFragment != null ? restoredFragment : new CALArrangePageFragment();
        // Mode and position are written to a restored fragment as well, so it always reflects the
        // current intent and never its own saved values.
        arrangeFragment.mode = mode;
        app.log.Logger.d("CALArrangePageFragment", "setInitListIndex index = " + startIndex);
        arrangeFragment.restorePosition = startIndex;



        // A restored fragment is already attached by the fragment manager, so adding it again is
        // skipped.
        if (restoredFragment == null) {
            FragmentTransaction ft = FragmentTransactions.beginTransaction(fragmentManager,fragmentManager);
            ft.add(R.id.container, arrangeFragment, null);
            ft.commit();
        }


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // True whenever the display is wider than tall in pixels, which means landscape on any
        // device, and is checked only at creation.
        boolean isPad = (dm.widthPixels > dm.heightPixels) ? true : false;
        if (isPad) {
            // Later rotations do not add or clear this flag; onConfigurationChanged only logs the
            // new orientation.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume(){
        super.onResume();
        // The screen name is sent again on every resume, including the return from the unsaved
        // changes dialog.
        if(mode == 1) {
            AnalyticsTracker.sendTaplyticsView(this, "DesignIxriTra-AddPage");
        } else {
            AnalyticsTracker.sendTaplyticsView(this, "DesignIxriTra-DeletePage");
        }
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("CALAddRemovePageActivity", "onConfigurationChanged--->Landscape!");
        } else {
            Logger.d("CALAddRemovePageActivity", "onConfigurationChanged--->portrait!");
        }
    }

    @Override
    public void onBackPressed() {

        // Without pending changes, or while the fragment is not added, the default back behavior
        // finishes the activity.
        if (hasChanges && arrangeFragment != null && arrangeFragment.isAdded()) {
            if (hasChanges) {
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                AlertDialog dialog = builder.create();

                dialog.setTitle(CurrencyFormatter.getString(R.string.cal_DLG_TITLE_UNSAVED_CHANGES));
                dialog.setMessage(CurrencyFormatter.getString(R.string.cal_TXT_UNDO_EDITPAGE_MESSAGE));
                // Both buttons get listeners built with this activity, which is how the chosen
                // action reaches it.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, CurrencyFormatter.getString(R.string.cal_BTN_SAVE), new ConfirmAddRemovePageListener(this));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, CurrencyFormatter.getString(R.string.cal_BTN_DONOT_SAVE), new CancelAddRemovePageListener(this));
                dialog.show();
                // Cleared as soon as the dialog shows, so if the dialog is dismissed without a
                // choice, the next back press leaves without asking.
                hasChanges = false;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void release() {

    }

}
