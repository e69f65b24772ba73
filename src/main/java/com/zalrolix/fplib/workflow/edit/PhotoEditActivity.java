/*
 * Photo editing screen built on the half-screen photo selection activity, with PhotoEditFragment
 * as its preview fragment. It hides the fragment's menu while the picker is open and shows it
 * again once the picker closes. Back presses, camera photos and options menu selections are routed
 * to the fragment. While the activity exists, it listens on the default EventBus for login
 * requests and opens the login screen when the user is not logged in.
 */
package com.zalrolix.fplib.workflow.edit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrolix.fplib.workflow.MenuBar.MenuBarViews.WDEditPhotoMenuView;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoHalfScreenActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import app.context.AppController;
import app.context.LoginFlowCallback;
import app.context.LoginState;
import events.LaunchLoginEvent;
import app.drawer.LoginNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoEditActivity extends SelectPhotoHalfScreenActivity {

    /**
     * Which edit buttons the menu shows; the fragment sets them from the intent's extras.
     */
    public final WDEditPhotoMenuView.MenuOptions menuShowInfoFromIntent = new WDEditPhotoMenuView.MenuOptions();

    @Override
    public final void initPreviewFragment() {
        mPreviewFragment = new PhotoEditFragment();
    }

	@Override
	public final void onPickerOpened() {
		((PhotoEditFragment)mPreviewFragment).showMenu(false);
	}

	@Override
	public final void onPickerClosed() {
		((PhotoEditFragment)mPreviewFragment).showMenu(true);
	}

	@Override
	public final void onBackPressed() {
		// With the picker collapsed, back asks the fragment to confirm the exit and never reaches
		// the superclass; in other states the inherited back handling runs.
		if (getSelectPhotoStatus() == SELECTPHOTO_STATUS.COLLAPSE)
		{
			if(mPreviewFragment == null)
				return;
			
			((PhotoEditFragment)mPreviewFragment).confirmExit();
			
			return;
		}
		
		super.onBackPressed();
	}

	@Override
	public final void onDone() { ; }

	@Override
	public final void onCameraPhoto(Photo photo) {

		if(mPreviewFragment == null)
			return;
			
		mPreviewFragment.cameraPhoto(photo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(this.eventSubscriber);
		
		if (AppController.getInstance().config.isSelectPhotoRadioMode())
			setSelectPhotoRadioMode(true);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this.eventSubscriber);
	}

	/**
	 * A separate object holds the subscribing method, so this object, not the activity, is what
	 * gets registered with the EventBus.
	 */
	public final Object eventSubscriber = new Object() {
		
		@Subscribe
		public void onLaunchLoginViewWithinFlowEvent(LaunchLoginEvent event) {
			// The installed photo listener is cast to LoginNavigator, so it must implement that
			// type as well as LoginFlowCallback.
			if (LoginState.hasLogin() == false && AppController.getInstance().photoListener != null)
			{
				LoginFlowCallback callback = AppController.getInstance().photoListener;
				((LoginNavigator) callback).navigateToLogin(PhotoEditActivity.this);
			}
		}
	};

	@Override
	public final void release() { ; }
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item){
		if(mPreviewFragment != null)
			((PhotoEditFragment)mPreviewFragment).onOptionsItemSelected(item);
		// The fragment sees the item first, and the superclass result is returned whatever the
		// fragment did.
		return super.onOptionsItemSelected(item);
	}

}
