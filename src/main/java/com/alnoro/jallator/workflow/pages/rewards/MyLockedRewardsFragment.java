/*
 * Lists the rewards still to be earned in a vertical list, then pads it with generic "locked" rows
 * so the list fills the visible height. onCreateView loads available rewards from RewardsManager
 * and sets up the adapter, divider, click handling and a global-layout listener. It also derives
 * every pixel size from the screen width. The layout listener measures how many rows fit into
 * visibleRowCount, which getItemCount reads to choose the padding and records in extraCount. A
 * "_do_refresh" local broadcast refills the list and redraws it, release() removes both the layout
 * listener and the receiver, and tapping a real reward opens RewardsDetailPageActivity for a
 * result with request code 200.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.tracking.LocaleHelper;
import app.imageloading2.ImageSize;
import app.rewards.Reward;
import app.rewards.RewardDividerDecoration;

import com.alnoro.jallator.FBYBaseFragment;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class MyLockedRewardsFragment extends FBYBaseFragment {
	/**
	 * Always 0; added to 200 to form the detail-page request code used here, in
	 * MyEarnedRewardsFragment and in MyRewardsActivity.
	 */
	public static final int noOffset;
	public ArrayList<Reward> rewards;
	public LockedRewardsAdapter adapter;
	public RecyclerView recyclerView;
	/**
	 * Rows that fit in the list's height, set by layoutListener; 0 until its first run.
	 */
	public int visibleRowCount;
	public int imageWidth;
	public int imageHeight;
	public int lockImageSize;
	public int lockImageTopMargin;
	public int imageLeftMargin;
	public int titleLeftMargin;
	public int badgeSize;
	public int buttonHorizontalPadding;
	public int buttonTopMargin;
	public int buttonVerticalPadding;
	/**
	 * Number of padding rows last chosen by getItemCount; layoutListener also sets it to 5 when no
	 * row has been laid out yet.
	 */
	public int extraCount = 0;
	
	static {
		noOffset = 0;
	}

	public final class LockedRewardViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public TextView title;
		public ImageView newBadge;
		public TextView button;
		public ImageView lockImage;

		public LockedRewardViewHolder(final View itemView) {
			super(itemView);

			image = itemView.findViewById(R.id.locked_reward_img);
			title = itemView.findViewById(R.id.locked_reward_txt);
			lockImage = itemView.findViewById(R.id.up_lock_img);
			newBadge = itemView.findViewById(R.id.reward_new);
			RelativeLayout lockImageContainer = itemView.findViewById(R.id.lock_img_container);
			button = itemView.findViewById(R.id.locked_reward_btn);
		}
	}

	public final class LockedRewardsAdapter extends RecyclerView.Adapter {
		public LockedRewardsAdapter() {
			
		}

		@Override
		public int getItemCount() {
            // Before layoutListener has measured anything, a fixed 5 rows are shown.
            if (visibleRowCount == 0)
                return 5;

            int count;

            // Pad the list with locked placeholder rows
            if (visibleRowCount >= rewards.size()) {
                count = visibleRowCount - rewards.size() + 2;
                extraCount = count;
            }else{
                count = 1;
                extraCount = count;
            }

            return rewards.size() + count;
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			LockedRewardViewHolder viewHolder = (LockedRewardViewHolder) holder;
			// Resizing is skipped while imageWidth is 0, before onCreateView has computed the
			// sizes.
			if (imageWidth != 0) {
				RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
				imageLayoutParams.height = imageHeight;
				imageLayoutParams.width = imageWidth;
				imageLayoutParams.leftMargin = imageLeftMargin;
				viewHolder.image.setLayoutParams(imageLayoutParams);

				RelativeLayout.LayoutParams lockImageLayoutParams = (RelativeLayout.LayoutParams) viewHolder.lockImage.getLayoutParams();
				lockImageLayoutParams.width = lockImageSize;
				lockImageLayoutParams.height = lockImageSize;
				lockImageLayoutParams.rightMargin = 0;
				lockImageLayoutParams.topMargin = lockImageTopMargin;
				viewHolder.lockImage.setLayoutParams(lockImageLayoutParams);

				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams();
				titleParams.leftMargin = titleLeftMargin;
				viewHolder.title.setLayoutParams(titleParams);

				RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) viewHolder.button.getLayoutParams();
				btnParams.leftMargin = titleLeftMargin;
				btnParams.topMargin = buttonTopMargin;
				viewHolder.button.setLayoutParams(btnParams);
				viewHolder.button.setPadding(buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding);

				RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) viewHolder.newBadge.getLayoutParams();
				newParams.width = newParams.height = badgeSize;
				viewHolder.newBadge.setLayoutParams(newParams);
			}

			// Padding rows show the generic locked image and label, with the lock icon, badge and
			// button hidden.
			if (position >= rewards.size()) {
				viewHolder.lockImage.setVisibility(View.INVISIBLE);
				viewHolder.newBadge.setVisibility(View.GONE);
				viewHolder.button.setVisibility(View.GONE);				
			
				viewHolder.image.setImageResource(R.drawable.badges_locked_large);
            	viewHolder.title.setText(LocaleHelper.getString(R.string.TXT_LOCKED));
            	
            } else {
            	Reward reward = rewards.get(position);
            	if (reward != null) {
            		viewHolder.title.setText(reward.badgeName);
                    if (!TextUtils.isEmpty(reward.badgeUrl)) {
                        // The badge loads as an imageWidth square, even though the image view is
                        // imageHeight tall.
                        ImageSize targetSize = new ImageSize(imageWidth, imageWidth);
                        MDResourceHelper.getInstance().loadBanner(reward.badgeUrl, targetSize, viewHolder.image, -1, new EmptyBadgeImageListener());
                    }
	            	// Status 2 shows a get-it-now button and keeps the badge view invisible,
	            	// though it is given its image. Status 1 shows a learn-more button and, for a
	            	// new unseen reward, brings the new badge to the front. In both cases the
	            	// button carries the reward as its tag.
	            	if (reward.rewardStatus == 2) {
	            		viewHolder.lockImage.setVisibility(View.INVISIBLE);
	            		viewHolder.newBadge.setImageResource(R.drawable.rewards_activate_badge);
	            		viewHolder.newBadge.setVisibility(View.INVISIBLE);
	            		viewHolder.button.setVisibility(View.VISIBLE);
	            		viewHolder.button.setTag(rewards.get(position));
	            		viewHolder.button.setText(LocaleHelper.getString(R.string.TXT_REWARDS_GETITNOW));
	            	} else if (reward.rewardStatus == 1){
	            		if (reward.isNewUnseen()) {
	            			viewHolder.lockImage.setImageResource(R.drawable.reward_badges_new);
		            		viewHolder.newBadge.setImageResource(R.drawable.rewards_new_badge);
		            		viewHolder.newBadge.setVisibility(View.VISIBLE);
		            		viewHolder.newBadge.bringToFront();
		            		viewHolder.lockImage.setVisibility(View.INVISIBLE);
	            		}else {
	            			viewHolder.lockImage.setVisibility(View.INVISIBLE);
	                		viewHolder.newBadge.setVisibility(View.GONE);
	            		}	                		
	            		viewHolder.button.setVisibility(View.VISIBLE);
	            		viewHolder.button.setTag(rewards.get(position));
	            		viewHolder.button.setText(LocaleHelper.getString(R.string.TXT_LEARN_MORE));
	            	}
            	}else {
            		// A null entry gets no title or image update; only its lock icon, badge and
            		// button are hidden.
            		viewHolder.lockImage.setVisibility(View.INVISIBLE);
            		viewHolder.newBadge.setVisibility(View.GONE);
            		viewHolder.button.setVisibility(View.GONE);
            	}
            }
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			return new LockedRewardViewHolder(inflater.inflate(R.layout.item_locked_rewards_list, parent, false));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_locked_my_rewards, container, false);

		recyclerView = view.findViewById(R.id.locked_reward_list);

		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(RewardsManager.TAG + "_do_refresh"));
		}
		
		//Get Data
		rewards = RewardsManager.getInstance().getAvailableRewards();
		
		adapter = new LockedRewardsAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new RewardDividerDecoration(getActivity(), Color.WHITE));
		
		ItemClickSupport.OnItemClickListener listener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Padding rows are not clickable; only positions backed by the list open the
                // detail page.
                if (position >= 0 && position < rewards.size()) {
                	Reward reward = rewards.get(position);
                	if (reward != null) {
                		Intent intent = new Intent(getActivity(), RewardsDetailPageActivity.class);
                		// Same entry-point lookup as in the earned grid: the activity extra first,
                		// then the parent fragment's argument, defaulting to DRAWER.
                		RewardsManager.RewardsEntryPoint source = (RewardsManager.RewardsEntryPoint) getActivity().getIntent().getSerializableExtra("from");
                		if(source == null && getParentFragment() != null) {
                			source = (RewardsManager.RewardsEntryPoint) getParentFragment().getArguments().getSerializable("from");
                			source = source == null ? RewardsManager.RewardsEntryPoint.DRAWER : source;
                		}
                		Bundle bundle = new Bundle();
                		bundle.putSerializable("rewardItem", reward);
                		bundle.putSerializable("from", source);
                		intent.putExtras(bundle);
                		getActivity().startActivityForResult(intent, MyLockedRewardsFragment.noOffset + 200);
                		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                	}
                }
            }
        };
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(listener);
		// Registered here so that visibleRowCount is re-measured after each layout pass; release()
		// removes it.
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		
		// Sizes scale from a 750-unit reference width, so on a 750-pixel screen each equals its
		// figure (image 180x230, lock 73, badge 144). On 1080 pixels the image is 180*1080/750 =
		// 259 by 230*1080/750 = 331. The lock and button offsets scale with imageHeight over 230,
		// so they follow the image height.
		imageWidth = 180 * width / 750;
		imageHeight = 230 * width / 750;
		imageLeftMargin = 40 * width / 750;
		
		lockImageSize = 73 * width / 750;
		lockImageTopMargin = imageHeight * 10 / 230;
		titleLeftMargin = 30 * width / 750;
		int titleTopMargin = 42 * width / 750; //Not used.
		badgeSize = 144 * width / 750;
		buttonHorizontalPadding = 46 * width / 750;
		buttonTopMargin = 24 * imageHeight / 230;
		buttonVerticalPadding =  8 * imageHeight / 230;
		
		return view;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
    
	@Override  
	public void onResume() {  
	    super.onResume();
	}
	
    @Override
    public void release() {
    	// Requires onCreateView to have run, since recyclerView is used here without a null check.
    	recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    	if (getActivity() != null) {
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    	}
    }
	
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Ignored until onCreateView has built the adapter. The adapter reads this fragment's
			// rewards field directly, so both the in-place refill and a fresh assignment reach it.
			if (adapter != null) {
				if (rewards != null) {
					rewards.clear();
					rewards.addAll(RewardsManager.getInstance().getAvailableRewards());
				} else {
					rewards = RewardsManager.getInstance().getAvailableRewards();
				}
				adapter.notifyDataSetChanged();
			}

		}
	};
	
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Without a view to measure, the row count falls back to 5.
            if (recyclerView == null) {
                // Fall back to a default row count
                visibleRowCount = 5;
                return;
            }
            int height = recyclerView.getHeight();

            if (recyclerView.getChildAt(0) == null) {
                // No row laid out yet, fall back to a default row count
                visibleRowCount = 5;
                extraCount = 5;
                return;
            }
            // Rows that fit are estimated from the first child's height and rounded up once the
            // fraction reaches 0.4: a 1200-pixel list with 330-pixel rows gives 3.64 + 0.6, so 4.
            // Only the field is updated; the adapter is not notified here.
            float heightFloat = recyclerView.getChildAt(0).getHeight();
            float count = height / heightFloat;

            visibleRowCount = (int)(count + 0.6);
        }
    };
}
