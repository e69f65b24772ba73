/*
 * An upsell screen that lays photo tiles over a full-screen product background and shows a banner
 * image and two buttons. onCreate reads the first product of UpsellManager's current upsell. It
 * picks a design size, the tile rectangles and the per-tile offsets, creates one CustomPhotoView
 * per rectangle, and starts loading previews of the pending cart items through TilesImageListener.
 * setTileImage scales a tile's design-space rectangle and offsets by screen width over design
 * width, then crops, whitens and filters the bitmap for that tile. The static tileRects and
 * tileOffsets are set by onCreate and read by setTileImage, so onCreate must run before any tile
 * is filled.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.views.CustomPhotoView;

import app.upsell4.MDProductFactory.Product;
import app.upsell4.MDProductFactory.ProductGroup;
import app.upsell4.UpsellManager;

import java.util.ArrayList;
import java.util.List;

import app.photo.BitmapItemTask;

import app.imageloading.TilesImageListener;

import androidx.core.view.ViewCompat;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageSize;

import app.log.AnalyticsEvents;
import app.log.BackgroundExecutor;
import app.log.Logger;

import app.layout3.ScreenConfig;

import app.core3.AppState;
import app.designer.AppSettings;
import app.display.ScreenUtils;
import app.colors.ColorUtils;

public class TilesPCUActivity extends MDBasePCUActivity {

	public ImageView navigationImage;
	/**
	 * Brought to front after the tile views are added, so the background is drawn above the tiles.
	 */
	public ImageView fullScreenImage;
	public View controlsLayout;

	/**
	 * Tile rects, offsets and banner fractions are measured in this space; onCreate replaces it
	 * with the product's backgroundSize or a device default.
	 */
	public int designWidth = 750;
	public int designHeight = 1334;

	/**
	 * topOffset is in design-height pixels unless smartBanner is set, in which case it is
	 * bannerTopMargin as given. sideInset comes from bannerLeading and is used directly as a
	 * banner margin.
	 */
	public int topOffset = 0;
	public int sideInset = 0;

	public DisplayOptions imageOptions;

	/**
	 * When this config is non-null, the call-to-action may take its label from it, and a tap opens
	 * MDUpsellTemplateActivity instead of a store link.
	 */
	public ScreenConfig welcomeContent = AppSettings.getInstance().getScreenConfig("welcome");

	// tiles
	public int tileCount = 4;
	/**
	 * One view per entry of tileRects, indexed the same way as tileRects and tileOffsets.
	 */
	public CustomPhotoView[] tileViews;
	/**
	 * These tables are static. onCreate resets them to the device defaults before applying a
	 * product's photoRects or photoOffsets. The static block below swaps in other
	 * tables for PHONE_1x2 and PAD_3x4.
	 */
	public static Rect[] tileRects = {
			new Rect(124, 433, 389, 720),
			new Rect(402, 460, 637, 728),
			new Rect(129, 741, 392, 1022),
			new Rect(406, 750, 644, 1015)
	};
	/**
	 * Each row holds eight design-space values for the tile with the same index; setTileImage
	 * scales them and passes them to setDstMargins.
	 */
	public static int[][] tileOffsets = {
			{5, -1, -1, -9, -2, -3, -2, -4},
			{0, 0, 3, -12, -1, -1, 0, 19},
			{0, 0, 3, -3, -3, -13, -6, 6},
			{3, 2, 5, -4, -4, -11, -6, 5}
	};
	static {
		// Runs once, when the class loads, using the application context, so a device type change
		// after that is not seen.
		ScreenUtils.ScreenType type = ScreenUtils.checkDeviceType(AppState.getApplication());
		if (type == ScreenUtils.ScreenType.PHONE_1x2) {
			tileRects = new Rect[]{
					new Rect(252, 1025, 758, 1572),
					new Rect(779, 1074, 1226, 1578),
					new Rect(258, 1603, 764, 2142),
					new Rect(783, 1623, 1232, 2123)
			};
			tileOffsets = new int[][]{
				{7, -2, 4, -24, -9, -11, -9, 42},
				{0, 0, 6, -8, -5, -2, 0, 38},
				{2, 5, 4, -5, -6, -26, -11, 15},
				{4, 4, 13, -3, -4, -17, -4, 14}
			};
		} else if (type == ScreenUtils.ScreenType.PAD_3x4) {
			tileRects = new Rect[]{
					new Rect(258, 549, 765, 1101),
					new Rect(794, 597, 1245, 1111),
					new Rect(262, 1137, 776, 1680),
					new Rect(800, 1159, 1255, 1664)
			};

			tileOffsets = new int[][] {
				{6, 0, 0, -20, -4, -4, -4, 42},
				{4, 4, 4, 10, -4, 2, 0, 36},
				{4, 2, 7, 0, -6, -20, -11, 12},
				{2, 0, 8, -4, -6, -16, -6, 8}
			};
		}
	}
	/**
	 * Keeps the tables left by the static block; onCreate restores these before applying a
	 * product, because a previous instance may have replaced the static fields.
	 */
	private static final Rect[] defaultTileRects = tileRects;
	private static final int[][] defaultTileOffsets = tileOffsets;

	/**
	 * Fills tile i with bitmap, or clears it when bitmap is null. The non-null path requires
	 * tileViews to hold FrameLayout children, and requires tileRects and tileOffsets to have a row
	 * for i.
	 */
	public static void setTileImage(TilesPCUActivity activity, Bitmap bitmap, int i, MDCart.MDCartItem item) {
		if (bitmap == null) {
			activity.tileViews[i].setImageBitmap(null);
		} else {
			// Face handling runs only for items without a face when opened from GarleVel. It
			// either queues a BitmapItemTask or applies the cached faceResult, and any exception
			// is swallowed so the tile is still drawn.
			boolean hasFace = false;
			try {
				hasFace = item.face != null;
				UpsellManager um = UpsellManager.getInstance();
				if (!hasFace && activity.fromGarleVel) {
					if(um.faceResult == null) {
						// Submit to get it
						BackgroundExecutor.execute(new BitmapItemTask(1, bitmap, item));
					} else {
						item.applyFaceResult(um.faceResult);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			ViewGroup.MarginLayoutParams layoutParams;
			// Example: a 1080-pixel screen over a 750 design gives s = 1.44. The rect
			// (124,433,389,720) then becomes leftMargin 178, topMargin 623, width 381 and height
			// 413, each truncated.
			float s = (float)ScreenUtils.getScreenWidth(activity) / activity.designWidth;
			layoutParams = (FrameLayout.LayoutParams) activity.tileViews[i].getLayoutParams();

			layoutParams.leftMargin = (int)(tileRects[i].left * s);
			layoutParams.topMargin = (int)(tileRects[i].top * s);
			layoutParams.width = (int)(tileRects[i].width() * s);
			layoutParams.height = (int)(tileRects[i].height() * s);
			activity.tileViews[i].setLayoutParams(layoutParams);

			// Offsets use the same scale; for example, -9 becomes -12.96.
			float[] dst = new float[tileOffsets[i].length];
			for(int j = 0; j < tileOffsets[i].length; j ++) {
				dst[j] = tileOffsets[i][j] * s;
			}

			// The tile's screen size serves as both size arguments, so the edit helper's meta
			// describes the photo as it fits this tile.
			MDPhotoEditHelper edit = item.createEditHelperDefault(
					new SizeF(layoutParams.width, layoutParams.height),
					new SizeF(layoutParams.width, layoutParams.height),
					new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));

			// The filter effect is copied from the meta of the first count key when there is one;
			// otherwise the helper's own value stays.
			List<String> keys = item.getCountKeys();
			if(item.getCountKeys() != null && keys.size() > 0) {
				MDPhotoEditHelper.MDImageMeta tmpMeta = item.getPhotoMeta(keys.get(0));
				if(tmpMeta != null) {
					edit.imageMeta.filterEffect = tmpMeta.filterEffect;
				}
			}
			MDPhotoEditHelper.MDImageMeta tmpMeta = edit.imageMeta;
			Matrix mm = new Matrix();
			mm.set(edit.buildMatrix(tmpMeta));
			// The source window is the tile size divided by zoom, and its origin is the absolute
			// offset divided by zoom. For example, width 381 at zoom 2 gives tW 190, and offsetX
			// -100 gives x 50. An origin past the bitmap edge resets to 0, and the size is cut to
			// fit: a 200-wide bitmap with x 50 trims tW to 150.
			int tW = (int)(layoutParams.width / tmpMeta.zoom);
			int tH = (int)(layoutParams.height / tmpMeta.zoom);
			int x = (int)(Math.abs(tmpMeta.offsetX / tmpMeta.zoom));
			int y = (int)(Math.abs(tmpMeta.offsetY / tmpMeta.zoom));
			x = (x < bitmap.getWidth()) ? x : 0;
			y = (y < bitmap.getHeight()) ? y : 0;
			tW = (tW + x > bitmap.getWidth()) ? bitmap.getWidth() - x : tW;
			tH = (tH + y > bitmap.getHeight()) ? bitmap.getHeight() - y : tH;

			// The edit matrix is applied while cropping, with filtering on.
			bitmap = Bitmap.createBitmap(bitmap, x, y, tW, tH, mm, true);

			try {
				// Drawing onto a white-filled mutable ARGB copy makes transparent pixels white. If
				// the copy fails, the cropped bitmap is kept as it is.
				Bitmap whiteCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(whiteCopy);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(bitmap, 0, 0, null);
				bitmap = whiteCopy;
			} catch (Exception e) {
				e.printStackTrace();
			}

			activity.tileViews[i].setImageBitmap(bitmap);

			// Filter effect 1 is gray and 2 is sepia, both applied to the drawable just set; any
			// other value leaves it unfiltered.
			if(tmpMeta.filterEffect == 1) {
				BitmapDrawable filtered = MDPhotoEditHelper.grayBitmap(activity.getResources(), (BitmapDrawable) activity.tileViews[i].getDrawable());
				activity.tileViews[i].setImageDrawable(filtered);
			} else if(tmpMeta.filterEffect == 2) {
				BitmapDrawable filtered = MDPhotoEditHelper.sepiaBitmap(activity.tileViews[i].getResources(), (BitmapDrawable) activity.tileViews[i].getDrawable());
				activity.tileViews[i].setImageDrawable(filtered);
			}

			// The source rect covers the whole tile, and the scaled offsets become the destination
			// margins.
			activity.tileViews[i].setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE);
			RectF sDstRect = new RectF(0, 0, layoutParams.width, layoutParams.height);
			activity.tileViews[i].setSrcRect(sDstRect);
			activity.tileViews[i].setDstMargins(dst);
		}
	}

	/**
	 * Disable the back button
	 */
	@Override
	public final void onBackPressed() {
		// Back is only honoured when opened from GarleVel.
		if (fromGarleVel) {
			// if not from GarleVel, disable back key
			super.onBackPressed();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The order matters: tile tables are reset before the views are created, and the views
		// exist before any preview load can reach them.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.md_activity_tiles_pcu);
		fullScreenImage = findViewById(R.id.image_full_screen);
		navigationImage = findViewById(R.id.image_navigation);
		controlsLayout = findViewById(R.id.layout_ctrls);

		final UpsellManager um = UpsellManager.getInstance();
		final ProductGroup currentUpsell = um.currentUpsell;
		if (currentUpsell == null) {
			// If no upsell properties, fall back to standard checkout screen
			handleBack(true);
			return;
		}

		// Only the first product of the group is used.
		final Product product = currentUpsell.products.get(0);
		if (product == null) {
			// If no upsell properties, fall back to standard checkout screen
			handleBack(true);
			return;
		}

		// If no config, use defaults
		designWidth = (int)product.backgroundSize.width;
		designHeight = (int)product.backgroundSize.height;
		// A zero width or height in backgroundSize picks a design size by device type, matching
		// the device tables chosen in the static block.
		if (designWidth == 0 || designHeight == 0) {
			if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
				designWidth = 1536;
				designHeight = 2048;
			} else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
				designWidth = 1440;
				designHeight = 3200;
			} else {
				designWidth = 750;
				designHeight = 1334;
			}
		}

		// Without smartBanner, bannerTop and bannerLeading are fractions of the design size. For
		// example, 0.05 × 1334 gives topOffset 66. Values of zero or below leave the previous
		// offsets.
		if (currentUpsell.smartBanner) {
			this.topOffset = currentUpsell.bannerTopMargin;
		} else {
			if (product.bannerTop > 0) {
				this.topOffset = (int)(product.bannerTop * designHeight);
			}

			if (product.bannerLeading > 0) {
				this.sideInset = (int)(product.bannerLeading * designWidth);
			}
		}

		// A product array replaces a whole table; an empty or null array keeps the device default.
		tileOffsets = defaultTileOffsets;
		tileRects = defaultTileRects;
		if (product.photoCornerOffsets != null && product.photoCornerOffsets.length > 0) {
			tileOffsets = product.photoCornerOffsets;
		}
		if (product.photoRects != null && product.photoRects.length > 0) {
			tileRects = product.photoRects;
		}

		// The tile count follows the rectangles, not the offsets.
		tileCount = tileRects.length;
		tileViews = new CustomPhotoView[tileCount];
		FrameLayout frameLayout = findViewById(R.id.frame_layout);
		for(int i = 0; i < tileCount; i++){
			tileViews[i] = new CustomPhotoView(this);
			frameLayout.addView(tileViews[i]);
		}

		// Full screen image should be on "top"
		fullScreenImage.bringToFront();

		// Track we saw this upsell
		MDBasePCUActivity.postChoice(currentUpsell.productType, "SEEN");

		DisplayOptions.Builder builder = new DisplayOptions.Builder();
		builder.loadingResId = R.drawable.ic_empty;
		builder.errorResId = R.drawable.ic_error;
		builder.downsampling = true;
		builder.skipCache = true;
		builder.fadeIn = true;
		builder.progressiveDecode = true;
		// RGB_565 has no alpha channel, and caching is skipped for these previews.
		builder.pixelFormat = Bitmap.Config.RGB_565;
		builder.priority = 3;
		imageOptions = new DisplayOptions(builder);

		final ArrayList<MDCart.MDCartItem> items = MDCart.getInstance().pendingItems;
		// Tiles are loaded only when at least four items are pending; with fewer, no preview is
		// requested.
		if(items != null && items.size() >= 4) {
			ArrayList<MDCart.MDCartItem> thumbItems = MDCart.getInstance().pendingItems;
			if(fromGarleVel && (thumbItems == null || thumbItems.isEmpty())) {
				thumbItems = new ArrayList<MDCart.MDCartItem>();
				MDCart.MDCartItem item = new MDCart.MDCartItem();
				item.preview = UpsellManager.getInstance().photoUrl;
				thumbItems.add(item);
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)navigationImage.getLayoutParams();
			// This scales topOffset from design height to screen height. For example, 1920 × 66 /
			// 1334 gives 94 with integer division.
			lp.topMargin = ScreenUtils.getScreenHeight(this) * topOffset / designHeight;
			navigationImage.setLayoutParams(lp);

			// Loads at most tileCount previews, each requested at 512×512; the listener receives
			// the index and the list.
			for (int i = 0;  i < thumbItems.size() && i < tileCount; i++) {
				MDResourceHelper.getInstance().loadIntoView(null, imageOptions, new TilesImageListener(this, i, thumbItems),
						new ImageSize(512, 512), thumbItems.get(i).preview);
			}
		}

		// The 80dp margin is written to the params object without setLayoutParams; the banner
		// callback below assigns topMargin again.
		if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)navigationImage.getLayoutParams();
			lp.topMargin = ScreenUtils.dipToPixels(this, 80);
		}

		MDResourceHelper.getInstance().loadImage(currentUpsell.banner, navigationImage, new MDResourceHelper.ImageLoadCallback() {
			@Override
			public void onImageResult(final String imageUri, final View view, final Bitmap bitmap) {
				// This recomputes the top margin from the real screen height. When a bitmap
				// arrives, the banner fills the screen width minus an inset on each side, and its
				// height keeps the bitmap's aspect ratio.
				final SizeF screensize = ScreenUtils.getRealScreenSize(AppState.getApplication());
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)navigationImage.getLayoutParams();
				if (currentUpsell.smartBanner) {
					lp.topMargin =  currentUpsell.bannerTopMargin;
				} else {
					lp.topMargin = (int) (screensize.height * topOffset / designHeight);
				}

				if(bitmap != null) {
					int inset = 0;
					if (sideInset > 0) {
						inset = sideInset;
					} else {
						if (currentUpsell.staticBanner && ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
							// Example: a 1536-pixel screen gives an inset of 153 and a width of
							// 1230, so a 1000×200 bitmap gets height 246.
							inset = (int)(ScreenUtils.getScreenWidth(TilesPCUActivity.this) * 0.1f);  // 10% on each side
						}
					}
					lp.width = ScreenUtils.getScreenWidth(TilesPCUActivity.this) - (inset * 2);
					lp.height = bitmap.getHeight() * lp.width / bitmap.getWidth();
					lp.leftMargin = inset;
					lp.rightMargin = inset;
				}
				navigationImage.setLayoutParams(lp);
				navigationImage.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		});

		// background is used first, then deviceBackground. With fewer than four pending items, a
		// non-empty staticBackground replaces both.
		String bg = product.background;
		if (TextUtils.isEmpty(bg)) {
			bg = product.deviceBackground;
		}

		if (items != null && items.size() < 4) {
			if (!TextUtils.isEmpty(product.staticBackground)) {
				bg = product.staticBackground;
			}
		}

		// Background is requested at the design size
		MDResourceHelper.getInstance().loadImageWithPlaceholder(bg, new ImageSize(designWidth, designHeight), fullScreenImage, -1, null);

		controlsLayout.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams marginParams =
				(ViewGroup.MarginLayoutParams) controlsLayout.getLayoutParams();
		// The 8dp bottom margin is set on the existing params object.
		marginParams.bottomMargin = ScreenUtils.dipToPixels(this, 8);

		Button finishButton = controlsLayout.findViewById(R.id.button_personalize);
		// Update button text from the welcome config
		if (welcomeContent != null && welcomeContent.configs.get("cta_button") != null) {
			ScreenConfig.BannerConfig config = welcomeContent.configs.get("cta_button");
			finishButton.setText(config.text);
		} else if (!TextUtils.isEmpty(product.button)) {
			finishButton.setText(product.button);
		}

		// The tint comes from the product's hex colour string.
		if (!TextUtils.isEmpty(product.buttonColor)) {
			ColorStateList csl = ColorStateList.valueOf(ColorUtils.colorWithHexString(product.buttonColor));
			ViewCompat.setBackgroundTintList(finishButton, csl);
		}

		// A tap records analytics and VIEWINSTORE. With the welcome config it forwards the order,
		// payment and product extras to the template screen. Otherwise it calls handleBack(false)
		// and opens a store URI, preferring product.externalUrl, and logs when no app can handle
		// it.
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsEvents.PCAGetOurNewFreeAppButtonTapped();
				MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "VIEWINSTORE");

				if (welcomeContent != null) {
					final String shippingMethod = MDCart.getInstance().shippingMethod;
					final Intent intent = new Intent(TilesPCUActivity.this, MDUpsellTemplateActivity.class);
					intent.putExtra("orderInfo", getIntent().getStringExtra("orderInfo"));
					intent.putExtra("OrderSummary", getIntent().getSerializableExtra("OrderSummary"));
					intent.putExtra("ShippingMethod", shippingMethod);
					intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", TilesPCUActivity.this.fromGarleVel);
					intent.putExtra("PayMethod", TilesPCUActivity.this.getIntent().getSerializableExtra("PayMethod"));
					intent.putExtra("INTENT_PARAM_PRODUCT", getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT"));
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(intent);
				} else {
					handleBack(false);

					String marketAppPackageId = getString(R.string.LINK_PHOTOTILES_APP_STORE);
					if (!TextUtils.isEmpty(product.externalUrl)) {
						// Use the product's own store link when given
						marketAppPackageId = product.externalUrl;
					}

					final Uri marketUri = Uri.parse(marketAppPackageId);
					final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						TilesPCUActivity.this.startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
						Logger.e("MDActivity", "openStore--->no market app found!");
					}
				}
			}
		});

		// A non-empty noThanksColor recolours the link, and a parse failure keeps the layout's
		// colour.
		TextView skipButton = controlsLayout.findViewById(R.id.txt_nothanks);
		if (!TextUtils.isEmpty(product.noThanksColor)) {
			try {
				skipButton.setTextColor(ColorUtils.colorWithHexString(product.noThanksColor));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		skipButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		skipButton.getPaint().setAntiAlias(true);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsEvents.PCANoThanksButtonTapped();

				// From GarleVel the screen just closes and clears promoFlag without posting
				// NOTHANKS.
				if(TilesPCUActivity.this.fromGarleVel) {
					UpsellManager.getInstance().promoFlag = false;
					TilesPCUActivity.this.finish();
				} else {
					// Outside GarleVel, the choice is posted before handleBack(true) leaves the
					// screen.
					MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "NOTHANKS");
					handleBack(true);
				}
			}
		});

		// Cleared on create so that a flag left by an earlier instance does not make onResume
		// finish this one.
		TilesPCUExitFragment.ptJumpPending = false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// This repeats the onCreate checks on each resume. With no background URL,
		// handleBack(true) is called but the method carries on, and any exception is only printed.
		try {
			// Check that a background is there to display
			ProductGroup currentUpsell = UpsellManager.getInstance().currentUpsell;
			if (currentUpsell == null) {
				// If no upsell properties, fall back to standard checkout screen
				handleBack(true);
				return;
			}

			final Product product = currentUpsell.products.get(0);
			if (product == null) {
				// If no upsell properties, fall back to standard checkout screen
				handleBack(true);
				return;
			}

			if (TextUtils.isEmpty(product.background) && TextUtils.isEmpty(product.deviceBackground)) {
				handleBack(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the exit fragment has flagged a jump, the screen closes and the flag is cleared.
		if(TilesPCUExitFragment.ptJumpPending) {
			finish();
			TilesPCUExitFragment.ptJumpPending = false;
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Logs the display with the first product's sku only when both the upsell and the product
		// exist.
		final ProductGroup currentUpsell = UpsellManager.getInstance().currentUpsell;
		if (currentUpsell != null) {
			final Product product = currentUpsell.products.get(0);
			if (product != null) {
				AnalyticsEvents.PCADisplayed("Photo Tiles", product.sku);
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Paired with the display event logged in onStart.
		AnalyticsEvents.PCAHidden();
	}
}
