/*
 * Works out where and how large a photo sits inside a calendar page frame, and converts that
 * placement to and from a form relative to a default placement. getAnchor and getProperScaleOption
 * choose a vertical anchor and a Fit or Fill mode from the page type, book version, enlarge and
 * multi-slot flags and the aspect ratios. createDefaultMeta builds the starting placement from
 * those choices. adjustMetaToFrame, centerOnFace and applyMeta then rewrite the shared meta field,
 * and toNormalizedMeta reads it back out. Every placement method reads sizeSpec, so setBitmapInfo
 * must run first; centerOnFace also needs page to be set.
 */
package app.imageedit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import app.calendar.ServerUrls;
import app.colors.BitmapUtils;
import app.config.PreferencesManager;
import app.config.ViewUtils;
import app.core3.AppState;
import app.display.FileUtils2;
import app.log.Logger;
import app.media.AnalyticsTracker;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPage;

import java.math.BigDecimal;

final public class PhotoEditHelper2 extends CALPhotoEditHelperBase
{
	/**
	 * Page whose type, book version, enlarge mode and multi-slot flag drive the anchor and fit
	 * choices; most methods check it for null, but centerOnFace uses it directly.
	 */
	public CALPage page = null;

	/**
	 * Null page gives VTop. The two listed versions always centre. Otherwise, from version 1.3 on,
	 * only single-slot, non-enlarged covers and pages centre; older versions ignore multi-slot.
	 * Example: a multi-slot, non-enlarged Page is VTop at 1.3 but VCenter at 1.2.
	 */
	public static VerticalAnchor getAnchor(CALPage page, boolean isFitInit)
	{
		if (page == null) {
			Logger.e("PhotoEditHelper", "getCurrentAnchor--->m_WDPage==null!");

			return VerticalAnchor.VTop;
		}

		String bookVersion = BookManager.getBookVersion(page);
		if(bookVersion.equalsIgnoreCase("book_cart_v1.0")||bookVersion.equalsIgnoreCase("1.1"))
			return VerticalAnchor.VCenter;

		boolean isEnlarge = page.isEnlargeMode();

		// A fit-initialised cover is treated as not enlarged, so it can take the centred anchor
		// below.
		if ((page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear)
				&& isFitInit && isEnlarge) {
			isEnlarge = false;
		}

		if(ViewUtils.compareBookVersion(bookVersion, "1.3") >= 0)
		{
			if (((page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) && !isEnlarge && !page.isMultiSlot())
					|| (page.pageType == CALPage.PageType.Page && !isEnlarge && !page.isMultiSlot()))
				return VerticalAnchor.VCenter;
		}
		else
		{
			if (((page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) && !isEnlarge)
					|| (page.pageType == CALPage.PageType.Page && !isEnlarge))
				return VerticalAnchor.VCenter;
		}

		return VerticalAnchor.VTop;
	}

	/**
	 * Checks run in priority order: overlap template, mask mode, then multi-slot from 1.3 on, all
	 * give Fill. Next an enlarged cover gives Fit only when fit-initialised. Only then do the
	 * aspect ratios decide.
	 */
	public static FitMode getProperScaleOption(CALPage page, float frameW, float frameH, int bitmapW, int bitmapH, boolean isEnlarge, boolean isCover, boolean isMultiSlot, boolean isFitInit, String localPath, SizeF imgSize)
	{
		if (page != null && page.getTemplate().isOverlap)
			return FitMode.Fill;

		if(page != null && page.isMaskMode())//线框图切换图片时，默认需要填满线框图
			return FitMode.Fill;

		if(isMultiSlot && ViewUtils.compareBookVersion(BookManager.getBookVersion(page), "1.3")>=0)
			return FitMode.Fill;

		if (isCover && isEnlarge) {
			return isFitInit ? FitMode.Fit : FitMode.Fill;
		}

		RectF rectFrame = new RectF(0, 0, frameW, frameH);
		RectF rectBitmap = new RectF(0, 0, bitmapW, bitmapH);

		float ratioBitmap = rectBitmap.width() / rectBitmap.height();
		float ratioFrame = rectFrame.width() / rectFrame.height();

		// Extreme aspect ratios, above 1.8 or below 1/1.8 (about 0.556), count as panoramas.
		// Example: 4000x2000 has ratio 2.0, so a non-enlarged frame fits it rather than cropping.
		boolean isLandscapeFullView = rectBitmap.width() / rectBitmap.height() > 1.8f || rectBitmap.width() / rectBitmap.height() < 1/1.8f;//判断是否是全景图

		if (!isEnlarge)
		{
			// A ratio within 0.05 of 1.8 or its inverse is borderline, so the real image size
			// decides. It is decoded from the file when the path is local; otherwise the passed
			// imgSize is used. Example: bitmap 1800x1000 (exactly 1.8, not a panorama), file
			// 3700x2000 (1.85, a panorama).
			if((Math.abs(ratioBitmap-1.8f)<=0.05f || Math.abs(1/ratioBitmap-1.8f)<=0.05f)&& !TextUtils.isEmpty(localPath))
			{
				if(FileUtils2.isLocalPath(localPath)){
					imgSize = BitmapUtils.decodeBitmapSize(localPath, AppState.getApplication());
				}
				if(imgSize != null && imgSize.width > 0 && imgSize.height > 0){
					float equalRatio = imgSize.width / imgSize.height;
					isLandscapeFullView = equalRatio > 1.8f || equalRatio < 1/1.8f;
				}
			}

			if (isLandscapeFullView)
				return FitMode.Fit;

			// From version 1.4 on, any single-slot photo fits. Older versions fit only when the
			// bitmap is not relatively wider than the frame. Example: bitmap ratio 1.5 in a frame
			// of ratio 1.2 fills.
			if((ViewUtils.compareBookVersion(BookManager.getBookVersion(page), "1.4") >= 0)?!isMultiSlot:(!(ratioBitmap > ratioFrame) && !isMultiSlot))
				return FitMode.Fit;
		}

		// Enlarged pages, and every case not caught above, fill the frame.
		return FitMode.Fill;
	}

	/**
	 * Compares two placements with tolerances; a null on either side is never equal. cropRect,
	 * frameW and fitInit are not compared.
	 */
	public static boolean isSameImageMeta(ImageMeta left, ImageMeta right)
	{
		if (left == null || right == null)
			return false;

		// Zoom is rounded half-up to two decimals before comparing. Example: 1.004 and 1.001 both
		// become 1.00 and match; 1.006 becomes 1.01 and does not.
		BigDecimal zoomL = new BigDecimal(left.zoom);
		zoomL = zoomL.setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal zoomR = new BigDecimal(right.zoom);
		zoomR = zoomR.setScale(2, BigDecimal.ROUND_HALF_UP);
		
		float leftR = 0;
		float rightR = 0;
		// Rotations smaller than 0.001 in magnitude count as zero, so tiny drift matches; larger
		// rotations must be exactly equal.
		if(Float.compare(Math.abs(left.rotate), 0.001f) >= 0)
			leftR = left.rotate;
		if(Float.compare(Math.abs(right.rotate), 0.001f) >= 0)
			rightR = right.rotate;
		
		if (Math.abs(left.offsetX - right.offsetX) < 0.001f
				&& Math.abs(left.offsetY - right.offsetY) < 0.001f
				&& Float.compare(zoomL.floatValue(), zoomR.floatValue()) == 0
				&& Float.compare(leftR, rightR) == 0
				&& left.flippedH == right.flippedH
				&& left.flippedV == right.flippedV
				&& left.filterEffect == right.filterEffect) {
			return true;
		}

		return false;
	}

	/**
	 * Flips mirror in bitmap pixels and then shift by the bitmap size, so the image stays in
	 * 0..width. Example: width 100, x 10 becomes -10, then 90. Zoom and rotation follow, with
	 * rotate in radians. The offset comes last, so offsetX/offsetY is where the bitmap origin
	 * lands.
	 */
	@Override
	public final Matrix buildMatrix(ImageMeta meta)
	{
		Matrix matrix = new Matrix();
		
		if (meta.flippedH) {
			matrix.postScale(-1, 1);
			matrix.postTranslate(sizeSpec.width, 0);
		}
		if (meta.flippedV) {
			matrix.postScale(1, -1);
			matrix.postTranslate(0, sizeSpec.height);
		}
		
		matrix.postScale(meta.zoom, meta.zoom);
		matrix.postRotate((float)Math.toDegrees(meta.rotate));
		matrix.postTranslate(meta.offsetX, meta.offsetY);

		return matrix;
	}

	@Override
	public final RectF getViewRect()
	{
		// The display sits centred inside the source, so half the size difference shifts the
		// frame. Example: source 1000, display 800, viewRect.left 20 gives left 120.
		// viewRect.right and bottom are taken as distances in from the display's far edges.
		float offsetX = (sourceSize.width - displaySize.width) / 2;
		float offsetY = (sourceSize.height - displaySize.height) / 2;
		float left = viewRect.left + offsetX;
		float top = viewRect.top + offsetY;
		float right = offsetX + displaySize.width - viewRect.right;
		float bottom = offsetY + displaySize.height - viewRect.bottom;
		
		return new RectF(left, top, right, bottom);
	}

	/**
	 * Maps the image through its current matrix, then recomputes the fit mode. A fitting image
	 * clearly smaller than the frame is reset to the proper rect. Anything else is grown to cover
	 * the frame and slid so no gap shows. The result is written back into meta according to the
	 * rotation.
	 */
	public final void adjustMetaToFrame()
	{
		RectF frameRect = getViewRect();
		RectF imageRect = new RectF(0, 0, sizeSpec.width, sizeSpec.height);
		Matrix m = buildMatrix(meta);
		m.mapRect(imageRect);
		
		float scaleRatio = 1;
		
		// Stored in the field because computeScaleRatio reads fitMode.
		fitMode = currentScaleOption();

		// The one-pixel margin keeps sub-pixel differences from triggering a re-fit.
		if (fitMode == FitMode.Fit && frameRect.width() > imageRect.width() + 1
				&& frameRect.height() > imageRect.height() + 1)
		{
			VerticalAnchor vAnchor = getAnchor(page, meta.fitInit);
			RectF properRect = calcProperRect(frameRect, imageRect, fitMode, vAnchor);
			scaleRatio = computeScaleRatio(imageRect, properRect);
			imageRect = properRect;
		}
		else
		{
			scaleRatio = computeScaleRatio(imageRect, frameRect);
			// Scaling only ever enlarges. An image that already covers the frame keeps its zoom,
			// so the ratio is reset to 1.
			if (scaleRatio > 1)
			{
				Matrix scale = new Matrix();
				// Scales about the image centre. Example: a 100-wide rect centred at 50 with ratio
				// 1.2 becomes 120 wide with left -10.
				scale.postTranslate(-imageRect.centerX(), -imageRect.centerY());
				scale.postScale(scaleRatio, scaleRatio);
				scale.postTranslate(imageRect.centerX(), imageRect.centerY());
				scale.mapRect(imageRect);
			}
			else
			{
				scaleRatio = 1;
			}
			
			// A narrower image is pulled back inside the frame. A wider one has any gap closed.
			// Example: frame 0..500 and image 100..700 shift by -100 to 0..600.
			if (imageRect.width() < frameRect.width())
			{
				if (imageRect.right > frameRect.right)
				{
					imageRect.offset(frameRect.right - imageRect.right, 0);
				}
				else if (imageRect.left < frameRect.left)
				{
					imageRect.offset(frameRect.left - imageRect.left, 0);
				}
			}
			else
			{
				if (imageRect.right < frameRect.right)
				{
					imageRect.offset(frameRect.right - imageRect.right, 0);
				}
				else if (imageRect.left > frameRect.left)
				{
					imageRect.offset(frameRect.left - imageRect.left, 0);
				}
			}
			// The same edge rules, applied vertically.
			if (imageRect.height() < frameRect.height())
			{
				if (imageRect.bottom > frameRect.bottom)
				{
					imageRect.offset(0, frameRect.bottom - imageRect.bottom);
				}
				else if (imageRect.top < frameRect.top)
				{
					imageRect.offset(0, frameRect.top - imageRect.top);
				}
			}
			else
			{
				if (imageRect.bottom < frameRect.bottom)
				{
					imageRect.offset(0, frameRect.bottom - imageRect.bottom);
				}
				else if (imageRect.top > frameRect.top)
				{
					imageRect.offset(0, frameRect.top - imageRect.top);
				}
			}
		}
		RectF displayRect = new RectF(0, 0, displaySize.width, displaySize.height);
		RectF sRect = new RectF(0, 0, sourceSize.width, sourceSize.height);
		// When the display is smaller than the source in both directions, displayRect is centred
		// in source coordinates, matching the shift used by getViewRect.
		if(displaySize.width < sourceSize.width && displaySize.height < sourceSize.height){
			/*
			* 保持中心点
			* */
			displayRect = new RectF((sRect.width() - displayRect.width())/2, (sRect.height() - displayRect.height()) / 2, (sRect.width() - displayRect.width())/2 + displayRect.width(), (sRect.height() - displayRect.height()) / 2 + displayRect.height());

			Logger.d("PhotoEditHelper", "keepCenterInShrinkMode--->full screen editor");
		}
		// A fit-initialised cover smaller than the display is centred along its spare axis.
		// Example: display 800x600 (1.33) and image 400x600 (0.67) is narrower, so left =
		// (800-400)/2 = 200 plus displayRect.left.
		if(page!=null && (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear)&& meta.fitInit
				&& (imageRect.width()<displayRect.width() || imageRect.height()<displayRect.height())){
			if(imageRect.width()/imageRect.height() < displayRect.width()/displayRect.height()){//以height为base居中
				imageRect.offsetTo((displayRect.width()-imageRect.width())/2 + displayRect.left, imageRect.top);
			}else{
				imageRect.offsetTo(imageRect.left, (displayRect.height()-imageRect.height())/2 + displayRect.top);
			}
		}
		// Rotation happens about the bitmap origin, so the stored offset is the corner where that
		// origin lands. This is top-left at 0, top-right at a quarter turn, bottom-right at a half
		// turn and bottom-left at three quarters. Other angles leave meta unchanged.
		if (isNearlyEqual(meta.rotate, 0))
		{
			meta.offsetX = imageRect.left;
			meta.offsetY = imageRect.top;
			meta.zoom *= scaleRatio;
		}
		else if (isNearlyEqual(meta.rotate, (float) (Math.PI / 2)))
		{
			meta.offsetX = imageRect.left + imageRect.width();
			meta.offsetY = imageRect.top;
			meta.zoom *= scaleRatio;
		}
		else if (isNearlyEqual(meta.rotate, (float) Math.PI))
		{
			meta.offsetX = imageRect.left + imageRect.width();
			meta.offsetY = imageRect.top + imageRect.height();
			meta.zoom *= scaleRatio;
		}
		else if (isNearlyEqual(meta.rotate, (float) (3 * Math.PI / 2)))
		{
			meta.offsetX = imageRect.left;
			meta.offsetY = imageRect.top + imageRect.height();
			meta.zoom *= scaleRatio;
		}
	}

	/**
	 * Expresses offsets as fractions of the default crop size, measured from the default offset,
	 * and zoom as a multiple of the default zoom. Example: default offsetX 50 with crop width 400,
	 * and meta offsetX 150, gives 0.25. The result depends on the current frame, sizes and fit
	 * flag, because createDefaultMeta reads them.
	 */
	public final ImageMeta toNormalizedMeta(ImageMeta meta)
	{
		if (meta == null)
			return null;

		ImageMeta normalizedMeta = new ImageMeta();
		ImageMeta defaultMeta = createDefaultMeta();
		normalizedMeta.cropRect = meta.cropRect;
		normalizedMeta.offsetX = (meta.offsetX - defaultMeta.offsetX) / defaultMeta.cropRect.width();
		normalizedMeta.offsetY = (meta.offsetY - defaultMeta.offsetY) / defaultMeta.cropRect.height();
		normalizedMeta.zoom = meta.zoom / defaultMeta.zoom;
		normalizedMeta.rotate = meta.rotate;
		normalizedMeta.flippedH = meta.flippedH;
		normalizedMeta.flippedV = meta.flippedV;
		normalizedMeta.filterEffect = meta.filterEffect;
		normalizedMeta.frameW = meta.frameW;
		normalizedMeta.fitInit = meta.fitInit;
		return normalizedMeta;
	}

	/**
	 * Starts from the default placement and keeps only an offset change. With Fill, and not a
	 * fit-initialised cover, it moves the crop so the face centre sits at the display centre, then
	 * clamps it to cover the frame. this.meta is always replaced at the end, so a skipped case
	 * resets to the default.
	 */
	public final void centerOnFace(String itemId)
	{
		ImageMeta meta = createDefaultMeta();

		boolean isTypeCover = (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear);
		FitMode aspectOption = currentScaleOption();
		
		if (aspectOption == FitMode.Fit
				|| (isTypeCover && this.meta.fitInit)) // Don't center in this case
		{
			Logger.e("face_detect", "return--->aspectOption == ProperRectOption.Fit || (isTypeCover && isFitInit())");
		}
		else
		{
			VerticalAnchor anchor = getAnchor(page, this.meta.fitInit);

			RectF frameRect = getViewRect();
			RectF imageRect = new RectF(0, 0, sizeSpec.width, sizeSpec.height);

			RectF tempPositionOnPhotoEditor = calcProperRect(frameRect, imageRect, aspectOption, anchor);
			
			float tempPositionRectWidth = tempPositionOnPhotoEditor.width();
			float tempPositionRectHeight = tempPositionOnPhotoEditor.height();
			PointF imageCenter = new PointF(0, 0);	// Center of full size image.
			imageCenter.x = tempPositionOnPhotoEditor.width()/2 + tempPositionOnPhotoEditor.left;
			imageCenter.y = tempPositionOnPhotoEditor.height()/2 + tempPositionOnPhotoEditor.top;
			
			RectF frameRectInPad = new RectF(0, 0, displaySize.width, displaySize.height);
			PointF frameCenterInPad = new PointF(0, 0);
			frameCenterInPad.x = frameRectInPad.width() / 2;
			frameCenterInPad.y = frameRectInPad.height() / 2;

			boolean bHasFaceRect = false;
			RectF faceRect = new RectF();
			if (face != null)
			{
				bHasFaceRect = true;
				if(bHasFaceRect)
				{
					// Face coordinates are fractions of the image, mapped into the crop rect.
					// Example: face.x 0.25, crop width 400 and left -20 give a face left of 80.
					faceRect.left = (float)(face.x * tempPositionOnPhotoEditor.width() + tempPositionOnPhotoEditor.left);
					faceRect.top = (float)(face.y * tempPositionOnPhotoEditor.height() + tempPositionOnPhotoEditor.top);
					faceRect.right = (float)(face.x * tempPositionOnPhotoEditor.width() + tempPositionOnPhotoEditor.left + face.width * tempPositionOnPhotoEditor.width());
					faceRect.bottom = (float)(face.y * tempPositionOnPhotoEditor.height() + tempPositionOnPhotoEditor.top + face.height * tempPositionOnPhotoEditor.height());
					Logger.d("face_detect", faceRect.toString() + ", itemID = " + itemId + ", tempID = " + page.getTemplate().templateId);
					PointF faceCenterPadding = new PointF(0, 0);
					faceCenterPadding.x = (float)(face.x * tempPositionOnPhotoEditor.width() + tempPositionOnPhotoEditor.left + face.width * tempPositionOnPhotoEditor.width() / 2);
					faceCenterPadding.y =(float)(face.y * tempPositionOnPhotoEditor.height() + tempPositionOnPhotoEditor.top + face.height * tempPositionOnPhotoEditor.height() / 2);

					if (aspectOption != FitMode.Fit)
					{
						if (aspectOption == FitMode.Fill)
						{
							// A face taller than the display is centred. A face cut off at the top
							// is moved down by its overshoot. Otherwise the face is centred.
							if (faceRect.height() > frameRectInPad.height())
							{
								// Center face
								float deltaHeight = frameCenterInPad.y - faceCenterPadding.y;

								tempPositionOnPhotoEditor.top += deltaHeight;
								tempPositionOnPhotoEditor.bottom = tempPositionOnPhotoEditor.top + tempPositionRectHeight;
							}
							else
							{
								if (faceRect.top < frameRectInPad.top)
								{
									float deltaHeight = Math.abs(faceRect.top);
									tempPositionOnPhotoEditor.top += deltaHeight;
									tempPositionOnPhotoEditor.bottom = tempPositionOnPhotoEditor.top + tempPositionRectHeight;
								}
								else
								{
									float deltaHeight = frameCenterInPad.y - faceCenterPadding.y;
									tempPositionOnPhotoEditor.top += deltaHeight;
									tempPositionOnPhotoEditor.bottom = tempPositionOnPhotoEditor.top + tempPositionRectHeight;
								}
							}
							
							// Adjust top and bottom
							if (tempPositionOnPhotoEditor.bottom < frameRect.bottom)
							{
								tempPositionOnPhotoEditor.top = frameRect.bottom - tempPositionOnPhotoEditor.height();
								tempPositionOnPhotoEditor.bottom = tempPositionOnPhotoEditor.top + tempPositionRectHeight;
							}
							if (tempPositionOnPhotoEditor.top > frameRect.top)
							{
								tempPositionOnPhotoEditor.top = frameRect.top;
								tempPositionOnPhotoEditor.bottom = tempPositionOnPhotoEditor.top + tempPositionRectHeight;
							}
							
							// Adjust left and right
							if (faceRect.width() > frameRectInPad.width())
							{
								// Center face
								float deltaWidth = frameCenterInPad.x - faceCenterPadding.x;

								tempPositionOnPhotoEditor.left += deltaWidth;
								tempPositionOnPhotoEditor.right = tempPositionOnPhotoEditor.left + tempPositionRectWidth;
							}
							else
							{
								float deltaWidth = frameCenterInPad.x - faceCenterPadding.x;

								tempPositionOnPhotoEditor.left += deltaWidth;
								tempPositionOnPhotoEditor.right = tempPositionOnPhotoEditor.left + tempPositionRectWidth;
							}
							
							// The same covering clamp, applied horizontally.
							if (tempPositionOnPhotoEditor.right < frameRect.right)
							{
								tempPositionOnPhotoEditor.left = frameRect.right - tempPositionOnPhotoEditor.width();
								tempPositionOnPhotoEditor.right = tempPositionOnPhotoEditor.left + tempPositionRectWidth;
							}
							if (tempPositionOnPhotoEditor.left > frameRect.left)
							{
								tempPositionOnPhotoEditor.left = frameRect.left;
								tempPositionOnPhotoEditor.right = tempPositionOnPhotoEditor.left + tempPositionRectWidth;
							}
						}
						else
						{
							Logger.e("face_detect", "We only add code to deal with FIT and FILL option. If there are new options, we need to add codes for them.");
						}
						// Only the offsets move; zoom and cropRect stay at their defaults.
						meta.offsetX = tempPositionOnPhotoEditor.left;
						meta.offsetY = tempPositionOnPhotoEditor.top;
					}
				}
			}
			else
			{
				Logger.e("face_detect", "return--->no face data! itemID = " + itemId + ", tempID = " + page.getTemplate().templateId);
				// Controlled by a preference that defaults to true. It applies to a filled image
				// whose ratio is narrower than the display, so it overflows vertically and is
				// centred on that axis. Example: image ratio 0.75 against display 1.33.
				if(PreferencesManager.instance().getBoolean("EnableCenterPhotoWithNoFace", true) && aspectOption == FitMode.Fill &&
						tempPositionOnPhotoEditor.width()/tempPositionOnPhotoEditor.height() < frameRectInPad.width()/frameRectInPad.height())
				{
					float deltaHeight = frameCenterInPad.y - imageCenter.y;
					tempPositionOnPhotoEditor.top += deltaHeight;
					tempPositionOnPhotoEditor.bottom = tempPositionOnPhotoEditor.top + tempPositionRectHeight;
					meta.offsetY = tempPositionOnPhotoEditor.top;
				}
			}
		}
		this.meta = meta;
	}

	/**
	 * Inverts toNormalizedMeta; a null input resets to the default placement. For covers,
	 * setFitInit is called before the default is built, so that default is created after the
	 * stored flag is applied.
	 */
	public final void applyMeta(ImageMeta normalizedMeta)
	{
		if (normalizedMeta == null) {
			this.meta = createDefaultMeta();

			return;
		}

		ImageMeta defaultMeta;
		if ((page != null) && (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear)) {
			if (page.pageType==CALPage.PageType.CoverFront||page.pageType == CALPage.PageType.CoverRear) {
				this.setFitInit(normalizedMeta.fitInit);
			}
			defaultMeta = createDefaultMeta();
		} else {
			defaultMeta = createDefaultMeta();
		}
		ImageMeta meta = new ImageMeta();
		meta.cropRect = defaultMeta.cropRect;
		meta.offsetX = defaultMeta.offsetX + defaultMeta.cropRect.width() * normalizedMeta.offsetX;
		meta.offsetY = defaultMeta.offsetY + defaultMeta.cropRect.height()
				* normalizedMeta.offsetY;
		meta.zoom = defaultMeta.zoom * normalizedMeta.zoom;
		// The rotation is passed through normalizeAngle here, while toNormalizedMeta copies it as
		// is.
		meta.rotate = normalizeAngle(normalizedMeta.rotate);
		meta.flippedH = normalizedMeta.flippedH;
		meta.flippedV = normalizedMeta.flippedV;
		meta.filterEffect = normalizedMeta.filterEffect;
		meta.frameW = normalizedMeta.frameW;
		meta.fitInit = normalizedMeta.fitInit;

		this.meta = meta;
	}

	/**
	 * Uses the display size as the frame and sizeSpec as the bitmap. A null page turns all page
	 * flags off. tag is passed as the local path and canvasSize as the fallback image size.
	 */
	public final FitMode currentScaleOption()
	{
		float frameW = this.displaySize.width;
		float frameH = this.displaySize.height;
		int imageW = this.sizeSpec.width;
		int imageH = this.sizeSpec.height;

		boolean isEnlarge = false;
		if (page != null) {
			isEnlarge = page.isEnlargeMode();
		}
		boolean isCover = false;
		if (page != null
				&& (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear)) {
			isCover = true;
		}

		boolean bMultiSlot = false;
		if(page != null && page.isMultiSlot())
			bMultiSlot = true;

		return PhotoEditHelper2.getProperScaleOption(page, frameW, frameH, imageW, imageH, isEnlarge, isCover,bMultiSlot, meta.fitInit, tag, canvasSize);
	}

	/**
	 * Builds the starting placement from the view rect, current scale option and anchor. Zoom is
	 * crop height over bitmap height. Example: crop 600 tall and bitmap 3000 tall give 0.2. Reads
	 * this.meta.fitInit, so meta must already exist.
	 */
	public final ImageMeta createDefaultMeta()
	{
		RectF frameRect = getViewRect();
		RectF bitmapRect = new RectF(0, 0, sizeSpec.width, sizeSpec.height);

		ImageMeta meta = new ImageMeta();

		RectF cropRect = calcProperRect(frameRect, bitmapRect, currentScaleOption(),
				getAnchor(page, this.meta.fitInit));
		meta.cropRect = cropRect;
		meta.offsetX = cropRect.left;
		meta.offsetY = cropRect.top;
		if(sizeSpec.height!=0)
		{
			meta.zoom = cropRect.height() / sizeSpec.height;
		}
		else
		{
			// A zero-height bitmap gets zoom 1 and an analytics event. A failure while reporting
			// is caught, so it cannot stop the placement.
			meta.zoom = 1;
			try {
				AnalyticsTracker.sendEvent(AppState.getApplication(), "Bitmap width = 0 || height = 0", "PhotoEditHelper", "account=" + ServerUrls.getInstallID() + ", cartID=" + CALPBCart.getInstance().cartId
	        		+ "itemId = " + sizeSpec.name, 1L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		meta.rotate = 0;
		meta.flippedV = false;
		meta.flippedH = false;
		meta.filterEffect = 0;
		meta.frameW = 0;
		// Only covers keep the current fit-init flag; other pages always start without it.
		if(page!=null&&(page.pageType==CALPage.PageType.CoverFront||page.pageType==CALPage.PageType.CoverRear))
		{
			meta.fitInit = this.meta.fitInit;
		}
		else
		{
			meta.fitInit = false;
		}

		return meta;
	}

	/**
	 * Fill picks the axis that makes the source cover the target; any other mode picks the axis
	 * that makes it fit inside. Example: source 200x100 in target 300x300 gives Fill 300/100 = 3
	 * (600x300) and Fit 300/200 = 1.5 (300x150).
	 */
	public final float computeScaleRatio(RectF sourceRect, RectF targetRect)
	{
		float ratio1 = sourceRect.width() / sourceRect.height();
		float ratio2 = targetRect.width() / targetRect.height();
		if (fitMode == FitMode.Fill)
		{
			return ratio1 < ratio2 ? targetRect.width() / sourceRect.width()
					: targetRect.height() / sourceRect.height();
		}

		return ratio1 > ratio2 ? targetRect.width() / sourceRect.width()
				: targetRect.height() / sourceRect.height();
	}

	/**
	 * Stores the spec even when it is null or zero-sized. Zero dimensions are reported once here,
	 * and reporting errors are caught.
	 */
	public final void setBitmapInfo(SizeSpec spec)
	{
		sizeSpec = spec;
		if(spec != null && (spec.width == 0 || spec.height == 0))
		{
			try {
				AnalyticsTracker.sendEvent(AppState.getApplication(), "Bitmap width = 0 || height = 0", "PhotoEditHelper", "account=" + ServerUrls.getInstallID() + ", cartID=" + CALPBCart.getInstance().cartId
                		+ " itemId= " + spec.name, 1L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Normalized form of the current meta, relative to the default built from the present sizes.
	 */
	public final ImageMeta getNormalizedMeta()
    {
		return toNormalizedMeta(meta);
	}
}
