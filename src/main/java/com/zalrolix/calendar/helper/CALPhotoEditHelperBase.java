/*
 * Holds the edit state of one photo and turns it into geometry. ImageMeta keeps the user's offset,
 * zoom, rotation, flips and filter, and it can be passed through a Parcel; the helper's own fields
 * describe the source, canvas and display sizes. layoutPhoto maps face boxes, given as fractions
 * of sizeSpec, through the matrix that buildMatrix makes from meta, and stores the results in
 * faceRects and faceRect. rotateLeft and scaleAround change meta in place around a point, while
 * isChanged and isOutsideContent test a rect against getViewRect or against displaySize. The
 * static methods fit rects to an aspect ratio, wrap angles, and gray or restore a BitmapDrawable.
 */
package com.zalrolix.calendar.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.fplib.mode.WDFace;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CALPhotoEditHelperBase {
	
	
	/**
	 * Edit parameters of one photo; writeToParcel writes every field and ImageMeta(Parcel) reads
	 * them back in the same order.
	 */
	public static class ImageMeta implements Parcelable{
		
		/** crop rect */
		public RectF cropRect;
		/** offset in x */
		public float offsetX = 0;
		/** offset in y */
		public float offsetY = 0;
		/** zoom factor */
		public float zoom = 1.0f; 
		/** rotation in radians */
		public float rotate = 0.0f;
		/** flip horizontally */
		public boolean flippedH = false;
		/** flip vertically	*/
		public boolean flippedV = false; 
		/**
		 * frame parameter: width if user update
		 */
		public float frameW = 0f;
		/**
		 * filter effect: default 0
		 */
		public int filterEffect = 0;
		
		/**
		 * fit-init flag
		 */
		public boolean fitInit = false;
		
		/**
		 * no transformation out
		 * @param strict - true: offsets are ignored; false: offsets must be near zero as well
		 * @return true if no transformation is applied
		 */
		public final boolean isIdentity(boolean strict){
			
			// Zoom is rounded half-up to two decimals before the test, so 1.004 becomes 1.00 and
			// counts as no zoom, while 1.006 becomes 1.01.
			BigDecimal bigDecimal = new BigDecimal(zoom);
		    float zoomT = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
		    float rotateT;
		    // Rotations smaller than 0.001 radians in magnitude are treated as zero.
		    if(Float.compare(Math.abs(rotate), 0.001f) >= 0)
		    {
		    	rotateT = rotate;
		    }
		    else
		    {
		    	rotateT = 0;
		    }
			
			// Neither branch looks at cropRect or frameW, so changing only those still reports
			// identity, while fitInit set to true breaks identity in both modes.
			if (strict){
				
				return (Float.compare(zoomT, 1.0f) == 0
						&& Float.compare(rotateT, 0.0f) == 0
						&& flippedH == false
						&& flippedV == false
						&& filterEffect == 0
						&& fitInit == false);
						
			}else{
				
				return ((Math.abs(offsetX) < 0.001f)
						&& (Math.abs(offsetY) < 0.001f)
						&& (Float.compare(zoomT, 1.0f) == 0)
						&& Float.compare(rotateT, 0.0f) == 0
						&& flippedH == false
						&& flippedV == false
						&& filterEffect == 0
						&& fitInit == false);
			}
		}
		
		@Override
		public final String toString(){
			
			return "offsetX:" + offsetX + " offsetY:" + offsetY + " zoom:" + zoom + " rotate:" + rotate + " flippedH:" 
							+ flippedH + " flippedV:" + flippedV + " filterEffect:" + filterEffect + " frameW:" 
							+ frameW + " fit_init:" + fitInit;
		}
		
		public ImageMeta(){}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel out, int flags) {
			// The write order here must match the read order in ImageMeta(Parcel) exactly; each
			// boolean goes out as one byte, 1 for true.
			out.writeParcelable(cropRect, 0);
			out.writeFloat(offsetX);
			out.writeFloat(offsetY);
			out.writeFloat(zoom);
			out.writeFloat(rotate);
			out.writeByte((byte) (flippedH ? 1 : 0));
			out.writeByte((byte) (flippedV ? 1 : 0));
			out.writeFloat(frameW);
			out.writeInt(filterEffect);
			out.writeByte((byte) (fitInit ? 1 : 0));
		}

		public static final Creator<ImageMeta> CREATOR = new Creator<ImageMeta>() {
			public ImageMeta createFromParcel(Parcel in) {
				return new ImageMeta(in);
			}

			public ImageMeta[] newArray(int size) {
				return new ImageMeta[size];
			}
		};

		public ImageMeta(Parcel in) {
			// Reads fields in the order writeToParcel wrote them, so a new field must go at the
			// same position in both methods.
			cropRect = in.readParcelable(RectF.class.getClassLoader());
			offsetX = in.readFloat();
			offsetY = in.readFloat();
			zoom = in.readFloat();
			rotate = in.readFloat();
			flippedH = (in.readByte() != 0);
			flippedV = (in.readByte() != 0);
			frameW = (in.readFloat());
			filterEffect = (in.readInt());
			fitInit = (in.readByte() != 0);
		}
	}
	public static enum FitMode {
		Fit,
		Fill
	}
	
	public static enum VerticalAnchor {
		VTop,
		VCenter
	}
	
	public static final class SizeSpec {
		public SizeSpec(String n, int w, int h) {
			name = n;
			width = w;
			height = h;
		}
		/**
		 * Field initializers run before the constructor body, so the constructor arguments
		 * overwrite these defaults.
		 */
		public String name = new String();
		public int width = 0;
		public int height = 0;
	}
	
	//Base field
	public RectF viewRect;	
	public String tag;	
	public SizeSpec sizeSpec;	
	public FitMode fitMode;	
	public SizeF sourceSize;
	public SizeF canvasSize;
	public SizeF displaySize;
	
	// derivative field
	public ImageMeta meta = new ImageMeta();	
	
	/**
	 * Holds RectF entries in mapped coordinates; each layoutPhoto call resets it to null or to an
	 * empty list.
	 */
	public ArrayList faceRects = null;
	public RectF faceRect = null;
	/**
	 * layoutPhoto clears faceRect and faceRects but not this field, so it keeps the last main face
	 * it was given.
	 */
	public WDFace face;
	
	
	/**
	 * Does nothing when pd or sizeSpec is null. Face boxes are built in sizeSpec pixels and then
	 * mapped by the matrix built from meta, so meta must be up to date before this call.
	 */
	public final void layoutPhoto(CALPhoto pd){
		if (pd == null || sizeSpec == null){
			return;
		}
		
		Matrix m = buildMatrix(meta);
		faceRects = null;
		faceRect = null;
		
		if (pd.position != null && pd.face != null){
			
			// find out all the faces
			if (pd.faces != null && pd.faces.size() > 0) {
				
				faceRects =  new ArrayList();
				for (WDFace face_i : pd.faces) {
					
					// Face coordinates are fractions of the spec size: with x 0.25, width 0.5 and
					// a spec width of 400, the box spans 100 to 300 before mapping.
					float l = (float)face_i.x * (float)sizeSpec.width;
					float t = (float)face_i.y * (float)sizeSpec.height;
					float r = (float)(face_i.width * sizeSpec.width + face_i.x * sizeSpec.width);
					float b = (float)(face_i.height * sizeSpec.height + face_i.y * sizeSpec.height);
					RectF faceRect = new RectF(l, t, r, b);
					m.mapRect(faceRect);
					faceRects.add(faceRect);
				}
			}
			
			// main face, widened by one dip plus one pixel and clipped to the source
			if (pd.face != null) {
				
				face = pd.face;
				float l = (float)face.x * (float)sizeSpec.width;
				float t = (float)face.y * (float)sizeSpec.height;
				// The padding is added and clamped to the range 0 to the sizeSpec size before
				// mapping. Where 1 dip is 2 pixels, a left edge of 100 becomes 97 and one of 2
				// becomes 0.
				l = Math.max(l - ScreenUtils.dipToPixels(AppState.getApplication(), 1) - 1, 0);
				t = Math.max(t - ScreenUtils.dipToPixels(AppState.getApplication(), 1) - 1, 0);
				float r = Math.min((float)(face.width * sizeSpec.width + face.x * sizeSpec.width
						+ ScreenUtils.dipToPixels(AppState.getApplication(), 1) + 1.0), sizeSpec.width);
				float b = Math.min((float)(face.height * sizeSpec.height + face.y * sizeSpec.height
						+ ScreenUtils.dipToPixels(AppState.getApplication(), 1) + 1.0), sizeSpec.height);
				faceRect = new RectF(l, t, r, b);
				m.mapRect(faceRect);
			}
		}
		
		else {
			
			// In this branch faceRects ends as an empty list rather than null.
			faceRects =  new ArrayList();
			PointF p = pd.position;
			int w = sizeSpec.width;
			int h = sizeSpec.height;
			
			if (p == null || (p.x != -1.0f && p.y != -1.0f && p.x != -2 && p.y != -2)) {
				return;
			}
			
			// cover rect for custom objects; it is mapped but not kept
			m.mapRect(new RectF(0, 0, (float)w * 0.10f, (float)h * 0.10f));
		}
	}
	
	public Matrix buildMatrix(ImageMeta mm) {
		throw null;
	}
	
	/**
	 * Returns a new rect with the domain's aspect ratio, centered on rect; rect itself is left
	 * untouched.
	 */
	public static RectF calcProperRect(RectF rect, RectF domainRect, FitMode fitMode, VerticalAnchor verticalAnchor) {
		
		RectF rrect = new RectF(rect);
		
		// A zero height in rect or domainRect makes these ratios infinite or NaN, so both rects
		// need a nonzero size.
		float rectAspectRatio = rect.width() / rect.height();
		float domainAspectRatio = domainRect.width() / domainRect.height();
		switch (fitMode) {
			case Fit:
				// Fit shrinks the longer side: a 200x100 rect against a square domain gives newW
				// 100 and dW 50, which leaves a centered 100x100.
				if (rectAspectRatio > domainAspectRatio) {
					float newW = rect.height() * domainAspectRatio;
					float dW = (rect.width() - newW) / 2;
					rrect.inset(dW, 0.0f);
				} else {
					float newH = rect.width() / domainAspectRatio;
					float dH = (rect.height() - newH) / 2;
					rrect.inset(0.0f, dH);
				}
				break;
			case Fill:
			{
				// Fill grows the shorter side through a negative inset: the same 200x100 rect
				// gives newH 200 and dH -50, which makes a 200x200 rect that reaches 50 above and
				// below.
				if (rectAspectRatio < domainAspectRatio) {
					float newW = rect.height() * domainAspectRatio;
					float dW = (rect.width() - newW) / 2;
					rrect.inset(dW, 0.0f);
				} else {
					float newH = rect.width() / domainAspectRatio;
					float dH = (rect.height() - newH) / 2;
					rrect.inset(0.0f, dH);
				}
				break;
			}
			default:
				Logger.e("calcProperRect", "Invalid option");
				break;
		}
		
		switch (verticalAnchor) {
			case VCenter:
				break;
			case VTop: {
				// VTop slides the result so its top matches rect.top; in the Fill example the
				// 200x200 rect moves down by 50.
				float dY = rect.top - rrect.top;
				rrect.offset(0, dY);
				break;
			}
			default:
				Logger.e("calcProperRect", "Invalid anchor");
				break;
		}
		
		return rrect;
	}

	/**
	 * Returns false only when fullSizeRect covers the whole view rect, so a rect larger than the
	 * view still counts as unchanged.
	 */
	public final boolean isChanged(RectF fullSizeRect){
		
		RectF vr = getViewRect();
		RectF ir = new RectF(fullSizeRect.left, fullSizeRect.top, fullSizeRect.right, fullSizeRect.bottom);
		
		// no overlap with the scene view rect
		if (!ir.intersect(vr)) {
			return true;
		}
		
		// full size rect is different with scene view rect
		if (!ir.equals(vr)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true when any part of fullSizeRect lies outside the box from 0,0 to displaySize;
	 * displaySize must be set before this call.
	 */
	public final boolean isOutsideContent(RectF fullSizeRect){
		
		RectF vr = new RectF(0, 0, displaySize.width, displaySize.height);
		RectF ir = new RectF(fullSizeRect.left, fullSizeRect.top, fullSizeRect.right, fullSizeRect.bottom);
		
		// no overlap with the content
		if (!ir.intersect(vr)) {
			return true;
		}
		
		// part of the rect lies outside the content
		if (!ir.equals(fullSizeRect)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isNearlyEqual(float f1, float f2) {
		return Math.abs(f1 - f2) < 0.01f ? true : false;
	}
	
	/**
	 * Wraps the angle into the range 0 to 2π, and values within 0.01 of 2π snap to 0, so -π/2
	 * becomes 3π/2 and 6.28 becomes 0.
	 */
	public static float normalizeAngle(float angle) {
		while (angle < 0.0f) {
			angle += 2.0 * Math.PI;
		}
		while (angle > 2.0 * Math.PI) {
			angle -= 2.0 * Math.PI;
		}
		if (isNearlyEqual(angle, (float)(2.0 * Math.PI))) {
			angle = 0.0f;
		}
		return angle;
	}
	
	public static BitmapDrawable grayBitmap(Resources res, BitmapDrawable bmpd) {
        final Bitmap bitmap = bmpd.getBitmap();
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        // The filter goes on the returned drawable, not into the pixels; saturation 0 draws it in
        // grayscale.
        final Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, w, h, true);
        final BitmapDrawable grayedBitmap = new BitmapDrawable(res, bitmapOut);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);

        final ColorMatrixColorFilter cmColorFilter = new ColorMatrixColorFilter(
                colorMatrix);
        grayedBitmap.setColorFilter(cmColorFilter);
        return grayedBitmap;
    }
	
	public static BitmapDrawable colorBitmap(Resources res, BitmapDrawable bmpd) {
        final Bitmap bitmap = bmpd.getBitmap();
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        final Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, w, h, true);
        final BitmapDrawable colorBitmapd = new BitmapDrawable(res, bitmapOut);
        // With no filter the drawable draws in the bitmap's own colors, which undoes grayBitmap's
        // look on a fresh drawable.
        colorBitmapd.setColorFilter((ColorFilter)null);
        return colorBitmapd;
    }
	

	
	public RectF getViewRect(){
		throw null;
	}
	
	/**
	 * Turns the picture a quarter turn counterclockwise on screen. The offset point turns -90
	 * degrees about the view center and rotate drops by π/2, so a rotation of 0 becomes 3π/2 after
	 * normalizing.
	 */
	public final void rotateLeft() {
		RectF r = getViewRect();
		PointF center = new PointF(r.centerX(), r.centerY());
		Matrix m = new Matrix();
		m.postTranslate(-center.x, -center.y); // offset by center of result
		m.postRotate(-90.0f);
		m.postTranslate(center.x, center.y); // adjust by center of result
		float[] pts = { meta.offsetX, meta.offsetY };
		m.mapPoints(pts);
		meta.offsetX = pts[0];
		meta.offsetY = pts[1];
		meta.rotate -= 90.0 / 180.0 * Math.PI;
		meta.rotate = normalizeAngle(meta.rotate);
	}
	
	public final void setFitInit(boolean fit_init){
		
		meta.fitInit = fit_init;
		Logger.d("PhotoEditHelper", "doEnlargeShrink--->fitinit = " + fit_init);
	}
	
	/**
	 * Scales the offset about scaleCenter and multiplies zoom: with center 100,100 and factor 2,
	 * an offset of 110,100 moves to 120,100 and a zoom of 1.5 becomes 3.
	 */
	public final void scaleAround(PointF scaleCenter, float factor) {
		Matrix m = new Matrix();
		m.postTranslate(-scaleCenter.x, -scaleCenter.y);
		m.postScale(factor, factor);
		m.postTranslate(scaleCenter.x, scaleCenter.y);
		float[] pts = { meta.offsetX, meta.offsetY };
		m.mapPoints(pts);
		meta.offsetX = pts[0];
		meta.offsetY = pts[1];
		meta.zoom *= factor;
	}
	
}
