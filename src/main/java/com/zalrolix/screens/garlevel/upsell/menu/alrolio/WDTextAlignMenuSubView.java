/*
 * Lists the three text alignments as rows of icon and label in a vertical RecyclerView and
 * highlights the row that matches currentAlign. Labels come from a string array resource read when
 * the class loads. Icons come from a fixed left, centre, right array indexed by the same row
 * position. Row clicks go through ItemClickSupport to a DelegatingCallback, and the highlight
 * moves only when setCurrentAlign stores a new value and rebinds the rows.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.dispatch2.DelegatingCallback;

@SuppressLint({ "NewApi" })
public class WDTextAlignMenuSubView extends WDBaseAlroLioSubView {
	
	// String
	public final static String[] ALIGN_LABELS = AppState.getApplication().getResources().getStringArray(R.array.text_menu_align);
	// This array is indexed by row position, while the row count comes from ALIGN_LABELS, so the
	// label array must have no more than three entries.
	public final static int[] ALIGN_ICONS = new int[] {
			R.drawable.menu_icon_alignleft,
			R.drawable.menu_icon_aligncenter,
			R.drawable.menu_icon_alignright
	};
	
	// UI
	public RecyclerView recyclerView;
	public AlignAdapter adapter;
	
	// internal data
	public MDBaseCaption.BaseCaptionAlign currentAlign;
	
	public WDTextAlignMenuSubView(Context context) {
		super(context);
		// Reuses the caption font menu layout; its list_font list holds the alignment rows.
		inflater.inflate(R.layout.md_menu_caption_font, this, true);
		recyclerView = findViewById(R.id.list_font);
		adapter = new AlignAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		recyclerView.setBackgroundResource(R.color.clrBottomTabMenuBackground);
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new DelegatingCallback(this, 24));
	}

	// Builds each row in code inside the horizontal layout passed in: first the icon, then the
	// label, each padded 15 dp on the left and 2 dp above and below.
	public static final class AlignViewHolder extends RecyclerView.ViewHolder {
		public TextView label;
		public ImageView icon;
		public LinearLayout container;

		public AlignViewHolder(@NonNull LinearLayout itemView) {
			super(itemView);
			container = itemView;
			label = new TextView(itemView.getContext());
			label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setTextSize(18f);
			label.setTextColor(Color.WHITE);
			label.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 15), ScreenUtils.dipToPixels(AppState.getApplication(), 2),
					0, ScreenUtils.dipToPixels(AppState.getApplication(), 2));

			icon = new ImageView(itemView.getContext());
			icon.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 15), ScreenUtils.dipToPixels(AppState.getApplication(), 2),
					0, ScreenUtils.dipToPixels(AppState.getApplication(), 2));
			
			container.addView(icon);
			container.addView(label);
			// A match-parent width lets the selected background span the whole width of the list.
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public final class AlignAdapter extends RecyclerView.Adapter<AlignViewHolder> {

		public AlignAdapter() {
			super();
		}

		@Override
		public int getItemCount() {
			return ALIGN_LABELS.length;
		}

		@Override
		public void onBindViewHolder(@NonNull AlignViewHolder holder, int position) {
			holder.label.setText(ALIGN_LABELS[position]);
			holder.icon.setImageResource(ALIGN_ICONS[position]);
			// Position 0 pairs with LEFT, 1 with CENTER and 2 with RIGHT. With CENTER, row 1 gets
			// the selected colour and rows 0 and 2 stay transparent; a null align leaves all three
			// transparent.
			final MDBaseCaption.BaseCaptionAlign align = getCurrentAlign();
			if (position == 0 && align == MDBaseCaption.BaseCaptionAlign.LEFT) {
				holder.container.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
			} else if (position == 1 && align == MDBaseCaption.BaseCaptionAlign.CENTER) {
				holder.container.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
			} else if (position == 2 && align == MDBaseCaption.BaseCaptionAlign.RIGHT) {
				holder.container.setBackgroundResource(R.color.clrBottomTabMenuSelectedColor);
			} else {
				// Resetting to transparent clears any highlight left on a recycled holder.
				holder.container.setBackgroundResource(android.R.color.transparent);
			}
		}

		@NonNull
		@Override
		public AlignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Rows are created in code rather than inflated, so the parent and view type are not
			// used.
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			return new AlignViewHolder(layout);
		}
	}

	/**
	 * Get value of variable {@link #currentAlign}
	 * 
	 * @return {@link #currentAlign}
	 */
	public MDBaseCaption.BaseCaptionAlign getCurrentAlign() {
		return currentAlign;
	}
	/**
	 * Set value of variable {@link #currentAlign} and refresh the list.
	 * 
	 * @param align
	 *          Values of this parameter of type {@link MDBaseCaption.BaseCaptionAlign}
	 *          This is assigned to {@link #currentAlign} and marks the selected row.
	 */
	public void setCurrentAlign(MDBaseCaption.BaseCaptionAlign align) {
		currentAlign = align;
		// Rebinding every row clears the old highlight as the new one is drawn.
		adapter.notifyDataSetChanged();
	}
	
}
