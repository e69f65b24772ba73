/*
 * Shows the rewards the user has already redeemed in a three-column grid, padded with blank cells
 * to at least minRows full rows. onCreateView loads the list from RewardsManager and sets up the
 * adapter, grid manager, divider and click handler. It then derives image and text sizes from the
 * screen width, and onBindViewHolder applies them to each cell. A local broadcast ending in
 * "_do_refresh" refills the shared list in place and redraws the grid, and release() removes that
 * receiver. Tapping a filled cell opens RewardsDetailPageActivity for a result with request code
 * 200.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imageloading2.ImageSize;
import app.rewards.Reward;
import app.rewards.RewardDividerDecoration;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class MyEarnedRewardsFragment extends FBYBaseFragment {
	public EarnedRewardsAdapter adapter;
	public RecyclerView recyclerView;
	/**
	 * Minimum number of grid rows; with three columns the grid always shows at least minRows * 3
	 * cells, 12 by default.
	 */
	public int minRows = 4;
	/**
	 * Pixel sizes computed in onCreateView from the screen width; they stay 0 until then, and
	 * onBindViewHolder resizes cells only once imageSize is non-zero.
	 */
	public int imageSize;
	public int imageTopMargin;
	public int imageSideMargin;
	public int textTopMargin;
	public int textBottomMargin;
	public static final int baseOffset;
	/**
	 * When non-null this is the same list instance the adapter holds, so the receiver's in-place
	 * refill is seen by the adapter.
	 */
	public ArrayList<Reward> rewards;
	
	static {
		baseOffset = 0;
	}
	
    public final class EarnedRewardsAdapter extends RecyclerView.Adapter {
    	public ArrayList<Reward> rewards;
    	
    	/**
    	 * A null list is replaced by an empty one, so the size checks in getItemCount and
    	 * onBindViewHolder always have a list to read.
    	 */
    	public EarnedRewardsAdapter(ArrayList<Reward> rewards) {
    		this.rewards = new ArrayList<Reward>();
    		if (rewards != null) {
    			this.rewards = rewards;
    		}
    	}
    	
		@Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new EarnedRewardViewHolder(
                    inflater.inflate(R.layout.item_earned_rewards_grid, parent, false));
        }

        @Override
        public int getItemCount() 
        {
            // Always fill at least minRows rows of three
            if (rewards != null && rewards.size() >= minRows * 3) {
            	return rewards.size();
            } else {
                return minRows * 3;
            }
        }
		
    	@Override
    	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    		EarnedRewardViewHolder viewHolder = (EarnedRewardViewHolder) holder;
    		// Sizes from onCreateView override the layout's own; while imageSize is still 0 the
    		// inflated sizes are kept.
    		if (imageSize != 0) {
	    		RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)viewHolder.image.getLayoutParams();
	    		imageLayoutParams.width = imageLayoutParams.height = imageSize;
	    		imageLayoutParams.topMargin = imageTopMargin;
	    		imageLayoutParams.leftMargin = imageSideMargin;
	    		imageLayoutParams.rightMargin = imageSideMargin;
	    		viewHolder.image.setLayoutParams(imageLayoutParams);
	    		
	    		RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)viewHolder.title.getLayoutParams();
	    		titleLayoutParams.topMargin = textTopMargin;
	    		titleLayoutParams.bottomMargin = textBottomMargin;
	    		viewHolder.title.setLayoutParams(titleLayoutParams);
    		}
    		
    		// Padding positions past the end of the list get no title and no badge.
    		if (position < rewards.size()) {
    			Reward reward = rewards.get(position);
    			viewHolder.title.setText(reward.badgeName);
                // A badge is requested only when there is a URL, and it is loaded as an imageSize
                // square.
                if (!TextUtils.isEmpty(reward.badgeUrl)) {
                    ImageSize targetSize = new ImageSize(imageSize, imageSize);
                    MDResourceHelper.getInstance().loadBanner(reward.badgeUrl, targetSize, viewHolder.image, -1, new EmptyPreviewImageListener());
                }
    		}
    	}
    }
    
    public final class EarnedRewardViewHolder extends RecyclerView.ViewHolder 
    {
    	public ImageView image;
    	public TextView title;
    	
    	public EarnedRewardViewHolder(final View itemView) {
    		super(itemView);
    		image = itemView.findViewById(R.id.earned_reward_img);
    		title = itemView.findViewById(R.id.earned_reward_txt);
    		RelativeLayout container = itemView.findViewById(R.id.earned_container);
    	}
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_earned_my_rewards, container, false);
    	
    	recyclerView = view.findViewById(R.id.earned_reward_grid);
    	
    	if(getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(RewardsManager.TAG + "_do_refresh"));
		}
    	
    	//get data
    	rewards = RewardsManager.getInstance().getRedeemedRewards();
    	
    	ItemClickSupport.OnItemClickListener listener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            	// Only cells backed by a reward react, so taps on padding cells are ignored.
            	if (position >= 0 && position < rewards.size()) {
            		Reward reward = rewards.get(position);
                    if (reward != null) {
                    	Intent intent = new Intent(getActivity(), RewardsDetailPageActivity.class);
                    	// The entry point comes from the host activity's "from" extra; failing
                    	// that, from the parent fragment's "from" argument, defaulting to DRAWER.
                    	// With no parent fragment it stays null.
                    	RewardsManager.RewardsEntryPoint source = (RewardsManager.RewardsEntryPoint) getActivity().getIntent().getSerializableExtra("from");
                		if(source == null && getParentFragment() != null) {
            				source = (RewardsManager.RewardsEntryPoint) getParentFragment().getArguments().getSerializable("from");
                			source = source == null ? RewardsManager.RewardsEntryPoint.DRAWER : source;
                		}
                    	Bundle bundle = new Bundle();
                    	bundle.putSerializable("rewardItem", reward);
                    	bundle.putSerializable("from", source);
                    	intent.putExtras(bundle);
                		// Request code 200 (noOffset is 0) matches the check in
                		// MyRewardsActivity.onActivityResult, which finishes that activity when
                		// the detail page returns result 1.
                		getActivity().startActivityForResult(intent, MyLockedRewardsFragment.noOffset + 200);
                		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                }
            }
        };
    	ItemClickSupport.addTo(recyclerView).setOnItemClickListener(listener);
    	
    	adapter = new EarnedRewardsAdapter(rewards);
    	// Three columns scrolling vertically, matching the rows-of-three count in getItemCount.
    	final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
  
    	recyclerView.setLayoutManager(layoutManager);
    	recyclerView.addItemDecoration(new RewardDividerDecoration(getActivity(), 
    			PurpleRainApp.getLastInstance().getResources().getColor(R.color.clr_white_smoke)));
    	recyclerView.setAdapter(adapter);
    	
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	int width = displayMetrics.widthPixels;
    	
    	// Each size scales from a 488-unit reference width, multiplying before dividing and
    	// truncating. On a 1080-pixel screen: imageSize = 124*1080/488 = 274, imageTopMargin =
    	// 274*17/488 = 9, imageSideMargin = 1080*15/488 = 33, textTopMargin = 274*12/124 = 26 and
    	// textBottomMargin = 274*8/124 = 17.
    	imageSize = 124 * width / 488;
    	imageTopMargin = imageSize * 17 / 488;
    	imageSideMargin = width * 15 / 488;
    	textTopMargin = imageSize * 12 / 124;
    	textBottomMargin = imageSize * 8 / 124;
    	// The side margin also serves as the grid's left and right padding.
    	recyclerView.setPadding(imageSideMargin, 0, imageSideMargin, 0);
    	
    	return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void release() {
    	// Unregistering needs the activity for the manager lookup, so it is skipped once the
    	// fragment is detached.
    	if(getActivity() != null) 
    	{
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    	}
    }
    
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Does nothing before onCreateView has built the adapter. Refilling the existing list
			// rather than replacing it keeps the adapter, which holds the same reference, in step.
			if (adapter != null) {
				if (rewards != null) {
					rewards.clear();
					rewards.addAll(RewardsManager.getInstance().getRedeemedRewards());
				} else {
					rewards = RewardsManager.getInstance().getRedeemedRewards();
				}
				adapter.notifyDataSetChanged();
			}

		}
	};
}
