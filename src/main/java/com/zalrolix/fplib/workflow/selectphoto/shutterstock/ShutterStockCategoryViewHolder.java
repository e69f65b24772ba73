/*
 * Shows one category tile: its display name, a thumbnail loaded at a fixed square size, and an
 * overlay showing whether it is the category selected in ShutterStockManager.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.common.IBinderCustomViewHolder;
import com.zalrolix.fpuk.R;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;

public class ShutterStockCategoryViewHolder extends RecyclerView.ViewHolder implements IBinderCustomViewHolder {

	public ImageView categoryImg;
	public ImageView categoryOverlayImg;
	public TextView categoryInfo;

	private final DisplayOptions categoryOptions;
	private int nImageWidth;
	private ImageSize size;

	public ShutterStockCategoryViewHolder(View v, int imageSize, int imageMarginWidth) {
		super(v);

		// The display options are built once per holder and reused for every bind: full-resolution
		// ARGB_8888 decoding with fade-in and progressive decoding.
		DisplayOptions.Builder b = new DisplayOptions.Builder();
		b.downsampling = false;
		b.fadeIn = true;
		b.priority = 4;
		b.pixelFormat = Bitmap.Config.ARGB_8888;
		b.progressiveDecode = true;
		categoryOptions = new DisplayOptions(b);

		categoryImg = v.findViewById(R.id.category_img);
		categoryOverlayImg = v.findViewById(R.id.category_overlay_img);
		categoryInfo = v.findViewById(R.id.category_txt);

		nImageWidth = imageSize;
		// The thumbnail is always requested as a square whose side is imageSize pixels.
		size = new ImageSize(nImageWidth, nImageWidth);
	}

	@Override
	public void BinderCustomViewHolder(Object data) {
		if (data != null) {
			// Nothing is bound for null data or a zero width.
			if (nImageWidth != 0) {
				ShutterStockCategory.ShutterStockCategoryData item = (ShutterStockCategory.ShutterStockCategoryData) data;
				TextViewCompat.setAutoSizeTextTypeWithDefaults(categoryInfo, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
				// The name text shrinks uniformly between 4 and 14 sp, in 1 sp steps, to fit the
				// tile.
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(categoryInfo, 4, 14, 1, TypedValue.COMPLEX_UNIT_SP);

				categoryInfo.setText(item.display_name);

				// The overlay is chosen only at bind time and compares ids ignoring case. After
				// the selection changes, rows must be rebound for the selected overlay to move.
				if ( null != ShutterStockManager.getSelectedCategoryID() &&
						ShutterStockManager.getSelectedCategoryID().compareToIgnoreCase(item.id) == 0) {
					categoryOverlayImg.setImageResource(R.drawable.category_selection_red);
				} else {
					categoryOverlayImg.setImageResource(R.drawable.category_normal_selection);
				}

				ImageLoader.getInstance().displayImageFull(categoryImg, categoryOptions, null, size, item.thumbnail);
			}	
		}
	}

}
